// Stand-in for Minecraft's BlockState (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** {Name: block id, Properties: {name: value}} as in 1.21.1's saves and data packs. */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        private final Codec<Map<String, String>> props = Codec.unboundedMap(Codec.STRING, Codec.STRING);

        @Override public <T> DataResult<T> encode(BlockState state, DynamicOps<T> ops, T prefix) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("Name", ops.createString(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
            Map<String, String> values = new LinkedHashMap<>();
            state.getProperties().forEach(p -> values.put(p.getName(), nameOf(state, p)));
            if (!values.isEmpty()) {
                DataResult<T> encoded = props.encodeStart(ops, values);
                if (encoded.result().isEmpty()) return encoded;
                map.put("Properties", encoded.result().get());
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) return DataResult.error(() -> "No block Name in " + input);
                return ops.getStringValue(name).flatMap(id -> {
                    ResourceLocation key = ResourceLocation.tryParse(id);
                    if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) return DataResult.error(() -> "Unknown block " + id);
                    BlockState state = BuiltInRegistries.BLOCK.get(key).defaultBlockState();
                    T given = map.get("Properties");
                    if (given == null) return DataResult.success(Pair.of(state, input));
                    DataResult<Map<String, String>> values = props.parse(ops, given);
                    if (values.result().isEmpty()) return DataResult.error(() -> "Bad properties for " + id);
                    for (Map.Entry<String, String> e : values.result().get().entrySet()) state = withNamed(state, e.getKey(), e.getValue());
                    return DataResult.success(Pair.of(state, input));
                });
            });
        }
    };

    private static <T extends Comparable<T>> String nameOf(BlockState state, Property<T> p) { return p.getName(state.getValue(p)); }
    private static BlockState withNamed(BlockState state, String name, String value) {
        for (Property<?> p : state.getProperties()) if (p.getName().equals(name)) return with(state, p, value);
        return state;
    }
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    @Override protected BlockState asState() { return this; }

    /** NeoForge's IBlockStateExtension: the block decides the sound at a position. */
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return getBlock().getSoundType(this, level, pos, entity); }
}
