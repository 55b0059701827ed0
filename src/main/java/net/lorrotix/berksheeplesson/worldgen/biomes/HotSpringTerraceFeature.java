/*
 * place finds the ground at the origin, samples the eight WAYS directions for the steepest drop,
 * and walks pool centres down that slope, lowering each terrace by one or two blocks. At each
 * step, inReach keeps the pool and its rim within 15 blocks of the origin's chunk, and grounded
 * requires support under the disc. The first failure ends the flight but keeps the pools already
 * built. pool then clears headroom, lays water or rim sinter at the terrace height, and fills
 * sinter downward. The result is true when at least one pool was built.
 */
package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A flight of sinter terraces running down the steepest nearby slope: round water pools with
 * sinter rims, each one or two blocks below the previous, resting on sinter filled down to the
 * ground underneath.
 */
public class HotSpringTerraceFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Four axis steps and four diagonal steps. On equal drops the earlier entry wins, because only
     * a strictly larger drop replaces the choice.
     */
    private static final int[][] WAYS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    public HotSpringTerraceFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos start = context.origin();
        ChunkPos chunk = new ChunkPos(start);
        int sea = context.chunkGenerator().getSeaLevel();

        int originY = ground(level, start.getX(), start.getZ());
        // Origins less than three blocks above sea level are rejected.
        if (originY < sea + 3) return false;

        // The direction with the steepest drop over eight blocks; it must drop more than two.
        int[] way = null;
        int descent = 2;
        for (int[] candidate : WAYS) {
            // reach scales the step so that each sample lies about eight blocks away: 8 along an
            // axis, and 8/√2 ≈ 5.66, rounded to 6 per axis, on a diagonal.
            double reach = 8 / Math.sqrt(candidate[0] * candidate[0] + candidate[1] * candidate[1]);
            int drop = originY - ground(level, start.getX() + (int) Math.round(candidate[0] * reach),
                    start.getZ() + (int) Math.round(candidate[1] * reach));
            if (drop > descent) {
                descent = drop;
                way = candidate;
            }
        }
        // No direction dropped by three or more blocks, so the ground is too flat for terraces.
        if (way == null) return false;
        double length = Math.sqrt(way[0] * way[0] + way[1] * way[1]);
        double fx = way[0] / length;
        double fz = way[1] / length;

        // Three to six steps, each with a radius of two or three.
        int steps = 3 + random.nextInt(4);
        double cx = start.getX() + 0.5;
        double cz = start.getZ() + 0.5;
        int terraceY = originY;
        int built = 0;
        for (int step = 0; step < steps; step++) {
            int radius = 2 + random.nextInt(2);
            if (step > 0) {
                // The centre moves radius + 1.5 along the unit direction, using the new pool's
                // radius, so neighbouring pools overlap at their rims; e.g. radius 2 on a diagonal
                // moves about 2.47 on each axis.
                cx += fx * (radius + 1.5);
                cz += fz * (radius + 1.5);
                int under = ground(level, (int) Math.floor(cx), (int) Math.floor(cz));
                // Each step drops at least one and at most two blocks, following the ground.
                terraceY = Math.min(terraceY - 1, Math.max(under, terraceY - 2));
            }
            // Either condition ends the whole flight. radius + 2 is the widest offset that pool
            // writes.
            if (terraceY <= sea + 5 || !inReach(chunk, cx, cz, radius + 2)) break;
            if (!grounded(level, cx, cz, terraceY, radius)) break;
            pool(level, random, chunk, cx, cz, terraceY, radius);
            built++;
        }
        return built > 0;
    }

    private static int ground(WorldGenLevel level, int x, int z) {
        // Top block of the ocean-floor heightmap, so water is skipped.
        return level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
    }

    /** Whether the area stays within 15 blocks of the feature's own chunk. */
    private static boolean inReach(ChunkPos home, double cx, double cz, int radius) {
        // Compares the pool's bounding box, floored to block coordinates, with the home chunk
        // widened by 15 blocks on each side.
        return Math.floor(cx - radius) >= home.getMinBlockX() - 15
                && Math.floor(cx + radius) <= home.getMaxBlockX() + 15
                && Math.floor(cz - radius) >= home.getMinBlockZ() - 15
                && Math.floor(cz + radius) <= home.getMaxBlockZ() + 15;
    }

    /** A basin needs something solid within four blocks below every column of its disc. */
    private static boolean grounded(WorldGenLevel level, double cx, double cz, int terraceY, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius - 1; x <= radius + 1; x++) {
            for (int z = -radius - 1; z <= radius + 1; z++) {
                // Tests a disc of radius + 1.5; e.g. radius 2 keeps the offsets with x² + z² ≤
                // 12.25.
                if (x * x + z * z > (radius + 1.5) * (radius + 1.5)) continue;
                int bx = (int) Math.floor(cx) + x;
                int bz = (int) Math.floor(cz) + z;
                boolean held = false;
                // Scans from terraceY-1 down to terraceY-4 and stops at the first solid block.
                for (int y = terraceY - 1; y >= terraceY - 4 && !held; y--) {
                    held = level.getBlockState(cursor.set(bx, y, bz)).isSolid();
                }
                if (!held) return false;
            }
        }
        return true;
    }

    private static void pool(WorldGenLevel level, RandomSource random, ChunkPos home,
                             double cx, double cz, int terraceY, int radius) {
        BlockState sinter = ModBlocks.SCAULDRON_SINTER.get().defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // A random phase rotates the three-lobed wobble below, so the pools differ in shape.
        double phase = random.nextDouble() * Math.PI * 2;
        for (int x = -radius - 2; x <= radius + 2; x++) {
            for (int z = -radius - 2; z <= radius + 2; z++) {
                int bx = (int) Math.floor(cx) + x;
                int bz = (int) Math.floor(cz) + z;
                double ring = Math.atan2(z, x);
                // The sine term bends the circle by up to 0.35 blocks in three lobes. Offsets
                // beyond radius, up to radius + 1.5, become rim; e.g. radius 2 at (3, 0) scores
                // between 2.65 and 3.35 and is always rim.
                double distance = Math.sqrt(x * x + z * z) + 0.35 * Math.sin(3 * ring + phase);
                if (distance > radius + 1.5) continue;
                boolean rim = distance > radius;
                // Clear three blocks above, keeping logs, sinter and water.
                for (int y = terraceY + 1; y <= terraceY + 3; y++) {
                    BlockState cleared = level.getBlockState(cursor.set(bx, y, bz));
                    // Keeping sinter and water protects the higher, overlapping pools from earlier
                    // steps, whose rims and fill can reach into this pool's headroom.
                    if (!cleared.isAir() && !cleared.is(BlockTags.LOGS)
                            && !cleared.is(ModBlocks.SCAULDRON_SINTER.get())
                            && !cleared.getFluidState().is(FluidTags.WATER)) {
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                BlockState surface = level.getBlockState(cursor.set(bx, terraceY, bz));
                if (rim && surface.getFluidState().is(FluidTags.WATER)) {
                    // A rim is not built over existing water.
                    continue;
                }
                // Inside the rim, any block at the terrace height becomes water, including sinter
                // left by earlier pools.
                level.setBlock(cursor, rim ? sinter : water, Block.UPDATE_CLIENTS);
                // Fill downward with sinter, at most ten blocks, through the first solid ground.
                for (int y = terraceY - 1; y >= terraceY - 10; y--) {
                    cursor.set(bx, y, bz);
                    BlockState below = level.getBlockState(cursor);
                    // Sinter does not count as ground, so the fill runs on through the sinter of
                    // earlier pools.
                    boolean solid = below.isSolid() && !below.is(ModBlocks.SCAULDRON_SINTER.get());
                    level.setBlock(cursor, sinter, Block.UPDATE_CLIENTS);
                    // The block directly under the surface is always replaced and never ends the
                    // fill, so at least two blocks are written; e.g. terraceY 80 with ground at 76
                    // sets 79 down to 76 and stops there.
                    if (solid && y < terraceY - 1) break;
                }
            }
        }
    }
}
