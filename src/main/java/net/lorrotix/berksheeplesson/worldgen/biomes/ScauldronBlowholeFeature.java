/*
 * Places at most two blowhole blocks in a chunk, both configured by the pool config. A scan of the
 * inner 12 by 12 columns collects pool floors: solid blocks under at most six blocks of surface
 * water lying four or more above sea level, with fourteen blocks of air or water above them. If
 * the blowhole chance roll passes, one of those floors is replaced by an upward blowhole.
 * Separately, a 60% roll starts up to 24 random probes for a solid cliff block with solid ground
 * behind and fourteen blocks of air in front, facing the side whose ground ten blocks out is
 * lowest.
 */
package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.block.BlowholeBlock;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Places blowholes: sometimes one on the floor of a raised pool facing up, and sometimes
 * one in a cliff face facing out over open air.
 */
public class ScauldronBlowholeFeature extends Feature<ScauldronPoolFeature.Config> {

    /**
     * Blocks of clearance needed both above a pool floor and in front of a cliff blowhole.
     */
    private static final int CLEAR_ABOVE = 14;

    public ScauldronBlowholeFeature(Codec<ScauldronPoolFeature.Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<ScauldronPoolFeature.Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ScauldronPoolFeature.Config config = context.config();

        // Gates only the pool placement; the cliff attempt has its own 60% roll, so a chunk can
        // get both, either or neither.
        boolean pool = random.nextFloat() < config.blowholeChance();

        ChunkPos chunk = new ChunkPos(context.origin());
        int seaLevel = context.chunkGenerator().getSeaLevel();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        List<BlockPos> floor = new ArrayList<>();

        // The two-block margin limits the scan to offsets 2 through 13 on each axis, the same
        // columns the cliff probes draw from.
        for (int x = chunk.getMinBlockX() + 2; x <= chunk.getMaxBlockX() - 2; x++) {
            for (int z = chunk.getMinBlockZ() + 2; z <= chunk.getMaxBlockZ() - 2; z++) {
                // MOTION_BLOCKING counts water, so top is the water surface in a pool column, and
                // it must sit at least four above sea level.
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                if (top < seaLevel + 4 || !level.getBlockState(pos.set(x, top, z)).is(Blocks.WATER)) {
                    continue;
                }
                // Sink through at most six blocks of water to find the pool floor.
                int y = top;
                while (y > top - 6
                        && level.getBlockState(pos.set(x, y, z)).is(Blocks.WATER)) {
                    y--;
                }
                // With water from top down to top-2 and stone at top-3, y stops at top-3. If all
                // six checked blocks are water, y lands on top-6, and that block must be solid
                // too, so a seventh water block rejects the column.
                BlockState under = level.getBlockState(pos.set(x, y, z));
                if (y == top || !under.isSolid()) {
                    continue;
                }
                boolean clear = true;
                // Every block from y+1 to y+14 must be air or water; the loop stops at the first
                // that is not.
                for (int up = y + 1; up <= y + CLEAR_ABOVE && clear; up++) {
                    BlockState above = level.getBlockState(pos.set(x, up, z));
                    clear = above.isAir() || above.is(Blocks.WATER);
                }
                if (clear) {
                    // The stored position is the solid floor block itself, so the blowhole
                    // replaces it rather than sitting in the water.
                    floor.add(new BlockPos(x, y, z));
                }
            }
        }
        boolean placed = false;
        if (pool && !floor.isEmpty()) {
            BlockPos spot = floor.get(random.nextInt(floor.size()));
            // UPDATE_ALL updates neighbours and sends the change to clients.
            level.setBlock(spot, blowhole(random, config, Direction.UP), Block.UPDATE_ALL);
            placed = true;
        }
        // Try a few random spots in the chunk for a cliff face with open air in front.
        if (random.nextFloat() < 0.6F) {
            for (int tries = 0; tries < 24; tries++) {
                // nextInt(12) gives offsets 2 to 13, the same inner columns as the scan.
                int x = chunk.getMinBlockX() + 2 + random.nextInt(12);
                int z = chunk.getMinBlockZ() + 2 + random.nextInt(12);
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                // Requiring six above sea level keeps the bound top - seaLevel - 4 at 2 or more, a
                // positive argument for nextInt.
                if (top < seaLevel + 6) {
                    continue;
                }
                // Heights run from seaLevel + 3 to top - 2; for sea level 63 and top 70 that is 66
                // to 68.
                BlockPos place = new BlockPos(x, seaLevel + 3 + random.nextInt(top - seaLevel - 4), z);
                BlockState surface = level.getBlockState(place);
                // Falling blocks and blocks with block entities are left alone, so only a plain
                // solid block is replaced.
                if (!surface.isSolid() || surface.getBlock() instanceof FallingBlock || surface.hasBlockEntity()) {
                    continue;
                }
                // Face the side whose ground ten blocks out is lowest.
                Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                int deepest = Integer.MAX_VALUE;
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    // OCEAN_FLOOR_WG ignores water, so a cliff above a lake turns toward the lake
                    // bed rather than its surface.
                    int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG,
                            x + side.getStepX() * 10, z + side.getStepZ() * 10);
                    // The strict comparison makes a tie keep the side reached first.
                    if (ground < deepest) {
                        deepest = ground;
                        facing = side;
                    }
                }
                // The block behind must be solid, so the blowhole is backed by ground with its
                // face toward the drop.
                if (!level.getBlockState(place.relative(facing.getOpposite())).isSolid()) {
                    continue;
                }
                boolean open = true;
                for (int out = 1; out <= CLEAR_ABOVE && open; out++) {
                    // Unlike the pool check, water in front fails here: all fourteen blocks out
                    // must be air.
                    open = level.getBlockState(place.relative(facing, out)).isAir();
                }
                if (!open) {
                    continue;
                }
                level.setBlock(place, blowhole(random, config, facing), Block.UPDATE_ALL);
                placed = true;
                // The first spot that passes ends the probes, so there is at most one cliff
                // blowhole.
                break;
            }
        }
        return placed;
    }

    /** A plain or boiling blowhole, by the config's boiling share, facing the given way. */
    private static BlockState blowhole(RandomSource random, ScauldronPoolFeature.Config config, Direction facing) {
        // With a boiling share of 0.25, about one blowhole in four is the boiling kind.
        boolean boiling = random.nextFloat() < config.boilingShare();
        Block block = boiling ? ModBlocks.BOILING_BLOWHOLE.get() : ModBlocks.BLOWHOLE.get();
        return block.defaultBlockState().setValue(BlowholeBlock.FACING, facing);
    }
}
