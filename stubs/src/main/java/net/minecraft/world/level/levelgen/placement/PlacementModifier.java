// Stand-in for Minecraft's PlacementModifier (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public abstract class PlacementModifier {
    /** The placement types the stand-in reads from data, by their ids. */
    private static final Map<ResourceLocation, MapCodec<? extends PlacementModifier>> TYPES = Map.of(
            ResourceLocation.withDefaultNamespace("in_square"), InSquarePlacement.CODEC,
            ResourceLocation.withDefaultNamespace("heightmap"), HeightmapPlacement.CODEC,
            ResourceLocation.withDefaultNamespace("count"), CountPlacement.CODEC,
            ResourceLocation.withDefaultNamespace("rarity_filter"), RarityFilter.CODEC,
            ResourceLocation.withDefaultNamespace("height_range"), HeightRangePlacement.CODEC);
    /**
     * Only the five ids in TYPES decode, and any other id is a decode error. Minecraft dispatches
     * through its placement modifier type registry instead.
     */
    public static final Codec<PlacementModifier> CODEC = ResourceLocation.CODEC.<MapCodec<? extends PlacementModifier>>flatXmap(
            id -> TYPES.containsKey(id) ? DataResult.success(TYPES.get(id)) : DataResult.error(() -> "Unknown placement modifier " + id),
            codec -> TYPES.entrySet().stream().filter(e -> e.getValue() == codec).findFirst().map(e -> DataResult.success(e.getKey()))
                    .orElseGet(() -> DataResult.error(() -> "Unknown placement modifier")))
            .dispatch("type", PlacementModifier::codec, c -> c);

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    /**
     * A modifier that does not override this throws when it is encoded. In Minecraft every
     * modifier reports its type through an abstract method.
     */
    protected MapCodec<? extends PlacementModifier> codec() { throw new UnsupportedOperationException("not read from data"); }
}
