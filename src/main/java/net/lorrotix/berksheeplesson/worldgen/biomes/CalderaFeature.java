package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A volcano crater around an island's heart: a lava lake with a basalt shore, ringed by a raised rim of
 * basalt and blackstone, with a {@linkplain ModBlocks#CALDERA_VENT caldera vent} under the centre.
 *
 * <p>The lake level comes from the heart's own surface height ({@code WORLD_SURFACE_WG}), not this chunk's,
 * so every chunk of one crater agrees on it.</p>
 */
public class CalderaFeature extends Feature<NoneFeatureConfiguration> {

    /** Only columns in this biome are carved. */
    private static final TagKey<Biome> CALDERA = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "caldera"));

    /** Width of the raised rim beyond the crater's radius. */
    private static final int RIM = 6;

    public CalderaFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        ChunkPos chunk = new ChunkPos(context.origin());
        BlockPos anchor = IslandHearts.heartOf(context, chunk.getMiddleBlockX(), chunk.getMiddleBlockZ());
        // With no heart near this chunk, no crater is carved.
        if (anchor == null) return false;
        // The radius is 18 plus ten times the roll, truncated; a roll of 0.5 gives 23.
        int radius = 18 + (int) (IslandHearts.roll(anchor, 1) * 10);
        ChunkGenerator gen = context.chunkGenerator();
        // the surface height at the heart, so every chunk of the crater agrees on the lake level
        int surface = gen.getBaseHeight(anchor.getX(), anchor.getZ(), Heightmap.Types.WORLD_SURFACE_WG, level,
                level.getLevel().getChunkSource().randomState());
        // the lake sits eight below the heart's surface, but never lower than four above sea level
        int lake = Math.max(gen.getSeaLevel() + 4, surface - 8);
        RandomSource rng = context.random();
        BlockState lava = Blocks.LAVA.defaultBlockState();
        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockState basalt = ModBlocks.SEA_STACK_BASALT.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState dry = Blocks.BLACKSTONE.defaultBlockState();
        BlockState sky = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int dx = chunk.getMinBlockX(); dx <= chunk.getMaxBlockX(); dx++) {
            for (int dz = chunk.getMinBlockZ(); dz <= chunk.getMaxBlockZ(); dz++) {
                double dist = Math.hypot(dx - anchor.getX(), dz - anchor.getZ());
                if (dist >= radius + RIM) continue;
                // The biome is sampled at lake height, not at the column's surface.
                if (!level.getBiome(m.set(dx, lake, dz)).is(CALDERA)) continue;
                // top is the y of the topmost block, one below the heightmap value.
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, dx, dz) - 1;
                if (dist < radius) {
                    double t = dist / radius;
                    // The inner 82% of the radius is lava; the ring outside it is a basalt shore.
                    boolean inPool = t < 0.82;
                    // The bowl is 6 deep at the centre and shallows toward 1 at the edge; t = 0.5
                    // gives a depth of 5.
                    int bottom = lake - 1 - (int) Math.round(5 * (1 - t * t));
                    // fill the bowl: lava (or a basalt shore at the edge) up to the lake level, air above
                    for (int y = bottom + 1; y <= Math.max(top, lake + 1); y++) {
                        BlockState b;
                        if (y <= lake) {
                            // Only the lake's surface layer gets magma, in about 6% of columns.
                            b = inPool ? (y == lake && rng.nextFloat() < 0.06f ? magma : lava) : basalt;
                        } else b = sky;
                        level.setBlock(m.set(dx, y, dz), b, Block.UPDATE_CLIENTS);
                    }
                    level.setBlock(m.set(dx, bottom, dz), inPool ? magma : basalt, Block.UPDATE_CLIENTS);
                    // the vent sits under the exact centre column; blackstone everywhere else
                    boolean mouth = dx == anchor.getX() && dz == anchor.getZ();
                    // The vent goes in only when the heart's own column lies in this chunk; every
                    // other chunk puts blackstone there.
                    level.setBlock(m.set(dx, bottom - 1, dz),
                            mouth ? ModBlocks.CALDERA_VENT.get().defaultBlockState() : dry, 2);
                } else {
                    // the rim: built up from the surface, highest at the crater's edge and falling outward
                    double t = (dist - radius) / RIM;
                    // The rim runs from lake + 6 at the crater edge down toward lake + 2 at its
                    // outer edge. It never lowers terrain: where the ground is already higher, the
                    // loop places nothing.
                    int rimTop = Math.max(top, lake + 2 + (int) Math.round(4.0 * (1.0 - t)));
                    for (int y = top + 1; y <= rimTop; y++) {
                        level.setBlock(m.set(dx, y, dz), rng.nextFloat() < 0.25F ? dry : basalt, Block.UPDATE_CLIENTS);
                    }
                }
                // Any column in range and in the biome counts as placed, even a rim column that
                // added no blocks.
                placed = true;
            }
        }
        return placed;
    }
}
