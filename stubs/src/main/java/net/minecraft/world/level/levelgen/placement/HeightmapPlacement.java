// Stand-in for Minecraft's HeightmapPlacement (1.21.1 API): the placement the mod's placed features name.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

/** Puts the position on top of its column as the heightmap counts it; none where the column is empty. */
public class HeightmapPlacement extends PlacementModifier {
    public static final MapCodec<HeightmapPlacement> CODEC = Codec.STRING.xmap(Heightmap.Types::valueOf, Heightmap.Types::name)
            .fieldOf("heightmap").xmap(HeightmapPlacement::new, p -> p.heightmap);
    private final Heightmap.Types heightmap;

    public HeightmapPlacement(Heightmap.Types heightmap) { this.heightmap = heightmap; }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        int y = context.getLevel().getHeight(heightmap, pos.getX(), pos.getZ());
        return y > context.getLevel().getMinBuildHeight() ? Stream.of(new BlockPos(pos.getX(), y, pos.getZ())) : Stream.empty();
    }

    @Override protected MapCodec<? extends PlacementModifier> codec() { return CODEC; }
}
