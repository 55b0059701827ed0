// Stand-in for Minecraft's TreeConfiguration (1.21.1 API): the tree config the mod's sapling trees name, as far as the stand-in's plain tree reads it.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The trunk, leaves and ground of a tree (simple state providers), the trunk placer's heights with whether its trunk
 * is two by two (dark oak, giant and mega jungle placers), and the foliage placer's radius. Decorators and feature
 * sizes are not read.
 */
public record TreeConfiguration(BlockState trunk, BlockState foliage, BlockState dirt, Trunk trunkPlacer, IntProvider foliageRadius)
        implements FeatureConfiguration {
    private static final Codec<BlockState> SIMPLE_STATE = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(s -> "minecraft:simple_state_provider"),
            BlockState.CODEC.fieldOf("state").forGetter(s -> s)).apply(i, (type, state) -> state));
    public static final Codec<TreeConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            SIMPLE_STATE.fieldOf("trunk_provider").forGetter(TreeConfiguration::trunk),
            SIMPLE_STATE.fieldOf("foliage_provider").forGetter(TreeConfiguration::foliage),
            SIMPLE_STATE.fieldOf("dirt_provider").forGetter(TreeConfiguration::dirt),
            Trunk.CODEC.fieldOf("trunk_placer").forGetter(TreeConfiguration::trunkPlacer),
            IntProvider.CODEC.optionalFieldOf("radius", ConstantInt.of(2)).codec().fieldOf("foliage_placer").forGetter(TreeConfiguration::foliageRadius)
    ).apply(i, TreeConfiguration::new));

    public record Trunk(String type, int baseHeight, int heightRandA, int heightRandB) {
        static final Codec<Trunk> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Trunk::type),
                Codec.intRange(0, 32).fieldOf("base_height").forGetter(Trunk::baseHeight),
                Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(Trunk::heightRandA),
                Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(Trunk::heightRandB)).apply(i, Trunk::new));

        /** Dark oak, giant and mega jungle trunks stand two by two. */
        public boolean wide() { return type.endsWith("dark_oak_trunk_placer") || type.endsWith("giant_trunk_placer") || type.endsWith("mega_jungle_trunk_placer"); }
    }
}
