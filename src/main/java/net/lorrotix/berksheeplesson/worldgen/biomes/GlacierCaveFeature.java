/*
 * Carves caves in two passes over the chunk's columns. Both passes ask carved(), which recomputes
 * its answer from a simplex field seeded by the world and from a per-column height band, so the
 * passes agree with each other and with neighbouring chunks, whatever blocks were written in
 * between. The first pass writes air and returns false if nothing opened. The second decorates:
 * cave cells get frozen algae below them or icicles above them, and dry solid cells beside a cave,
 * or one block beyond the band, turn to ice. A map caches each column's biome check and band, and
 * it serves both passes and the neighbour lookups across the chunk edge.
 */
package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Carves noise-shaped caves into columns of glacier-cave biomes, between just above sea level and
 * six blocks under the surface. Walls touching the caves become packed or blue ice, some floors get
 * frozen algae beneath them and some ceilings short packed-ice icicles.
 */
public class GlacierCaveFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Biome tag tested at each column's surface block. Only tagged columns are carved, and a
     * neighbour must also be tagged before it counts as open when walls are iced.
     */
    private static final TagKey<Biome> GLACIER = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "glacier_caves"));

    /**
     * low is sea level plus three and high is surface minus six, both inclusive; carved() treats
     * everything outside them as solid.
     */
    private record Column(boolean glacier, int low, int high) { }

    public GlacierCaveFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        ChunkPos chunk = new ChunkPos(context.origin());
        RandomSource random = context.random();
        // Seeded from the world seed alone, XORed with a fixed constant, instead of from the
        // feature's random, so every chunk evaluates the same cave field.
        SimplexNoise noise = new SimplexNoise(new XoroshiroRandomSource(level.getSeed() ^ 0x61ac1e5cafeL));
        int sea = context.chunkGenerator().getSeaLevel();
        // Keyed by BlockPos.asLong with y set to zero, so there is one entry per x/z column,
        // including columns just outside the chunk that the neighbour checks reach.
        Map<Long, Column> columns = new HashMap<>();

        // Cached per column: whether it is glacier and the height band that may be carved.
        BiFunction<Integer, Integer, Column> column = (x, z) -> columns.computeIfAbsent(
                BlockPos.asLong(x, 0, z), key -> {
                    int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                    boolean glacier = level.getBiome(new BlockPos(x, surface, z)).is(GLACIER);
                    return new Column(glacier, sea + 3, surface - 6);
                });

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState packed = Blocks.PACKED_ICE.defaultBlockState();
        BlockState deep = Blocks.BLUE_ICE.defaultBlockState();
        BlockState frozenAlgae = ModBlocks.FROZEN_ALGAE.get().defaultBlockState();

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        boolean carved = false;
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                Column col = column.apply(x, z);
                // A band with no room is skipped; e.g. surface 70 and sea 63 give low 66 and high
                // 64.
                if (!col.glacier() || col.high() <= col.low()) continue;
                for (int y = col.low(); y <= col.high(); y++) {
                    if (carved(noise, x, y, z, col)) {
                        level.setBlock(at.set(x, y, z), air, Block.UPDATE_CLIENTS);
                        carved = true;
                    }
                }
            }
        }
        // With no carved cell the decoration pass has nothing to work on, so the feature reports
        // that it was not placed.
        if (!carved) return false;

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                Column col = column.apply(x, z);
                if (!col.glacier()) continue;
                // One block beyond each end of the band is scanned as well: carved() is false
                // there, so those cells can become icy floor or roof.
                for (int y = col.low() - 1; y <= col.high() + 1; y++) {
                    at.set(x, y, z);
                    if (carved(noise, x, y, z, col)) {
                        // Frozen algae sometimes replaces the floor block; under a ceiling a short
                        // packed-ice icicle sometimes hangs down into the cave.
                        if (!carved(noise, x, y - 1, z, col) && random.nextFloat() < 0.22f) {
                            // y rises through the loop, so the floor cell y-1 has already been
                            // visited, and any ice it received there is overwritten by the algae.
                            level.setBlock(at.below(), frozenAlgae, Block.UPDATE_CLIENTS);
                        }
                        if (!carved(noise, x, y + 1, z, col) && random.nextFloat() < 0.12f) {
                            // One to three blocks long. The loop stops at the first cell below
                            // that is not cave, so an icicle only fills open cells.
                            int reach = 1 + random.nextInt(3);
                            for (int d = 0; d < reach && carved(noise, x, y - d, z, col); d++) {
                                level.setBlock(at.set(x, y - d, z), packed, Block.UPDATE_CLIENTS);
                            }
                        }
                        // Cave cells never become walls, so the neighbour scan below is skipped
                        // for them.
                        continue;
                    }
                    // Solid, dry blocks next to a carved cell become blue or packed ice.
                    if (level.getBlockState(at).isAir() || !level.getFluidState(at).isEmpty()) continue;
                    for (Direction direction : Direction.values()) {
                        int nx = x + direction.getStepX();
                        int ny = y + direction.getStepY();
                        int nz = z + direction.getStepZ();
                        Column next = column.apply(nx, nz);
                        // The neighbour's own column and band are used, so a cave across the chunk
                        // border counts even though this chunk never carved it.
                        if (next.glacier() && carved(noise, nx, ny, nz, next)) {
                            // A finer noise sample picks the ice instead of the random source, so
                            // blue and packed ice form coherent patches; values above 0.1 give
                            // blue ice.
                            double shade = noise.getValue(x / 7.0, y / 5.0, z / 7.0);
                            level.setBlock(at, shade > 0.1 ? deep : packed, Block.UPDATE_CLIENTS);
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** Open where the noise exceeds the threshold, thinned within three blocks of the band's ends. */
    private static boolean carved(SimplexNoise noise, int x, int y, int z, Column col) {
        if (y < col.low() || y > col.high()) return false;
        double n = noise.getValue(x / 24.0, y / 13.0, z / 24.0)
                + 0.45 * noise.getValue(x / 9.0, y / 6.0, z / 9.0);
        // roof is the distance to the nearer end of the band. Within three blocks the score drops
        // by 0.18 per missing block: at low+1 it falls by 0.36, so the combined noise must exceed
        // 0.74, and at low itself it falls by 0.54.
        double roof = Math.min(y - col.low(), col.high() - y);
        if (roof < 3) n -= (3 - roof) * 0.18;
        return n > 0.38;
    }
}
