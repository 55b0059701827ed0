/*
 * Places up to six steam vents in a chunk from one scan of its inner 14 by 14 columns. A column
 * adds its top rock block to the pool list when that block lies above sea level, has air on top
 * and has water beside it. At every second height from sea level + 2 to two below that top, a rock
 * block with three air blocks out on one side and rock on the other goes into a wall list, with
 * the open side kept in a parallel list. Up to four random wall entries become outward vents, then
 * up to two pool entries become upward vents.
 */
package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.SteamVentBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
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
 * Places steam vents in a chunk: a few in cliff faces, facing out, and a few on dry rock
 * beside water, facing up.
 */
public class SteamVentFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Caps per chunk; cliff vents are placed first, then pool vents.
     */
    private static final int MOST_IN_CLIFFS = 4;
    private static final int MOST_BY_POOLS = 2;

    public SteamVentFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ChunkPos chunk = new ChunkPos(context.origin());
        int seaLevel = context.chunkGenerator().getSeaLevel();

        List<BlockPos> wall = new ArrayList<>();
        List<Direction> open = new ArrayList<>();
        List<BlockPos> pool = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = chunk.getMinBlockX() + 1; x <= chunk.getMaxBlockX() - 1; x++) {
            for (int z = chunk.getMinBlockZ() + 1; z <= chunk.getMaxBlockZ() - 1; z++) {
                // OCEAN_FLOOR_WG ignores fluids, so floor is the top solid block even under water,
                // and floor > seaLevel keeps submerged ground out.
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
                pos.set(x, floor, z);
                if (floor > seaLevel
                        && rock(level.getBlockState(pos))
                        && level.getBlockState(pos.above()).isAir()) {
                    for (Direction side : Direction.Plane.HORIZONTAL) {
                        // Only side neighbours at the rock's own height count, and one is enough;
                        // the break stops a column from being listed twice.
                        if (level.getBlockState(pos.relative(side)).is(net.minecraft.world.level.block.Blocks.WATER)) {
                            pool.add(pos.immutable());
                            break;
                        }
                    }
                }
                // Cliff faces: every other block from just above sea level to below the top.
                for (int y = seaLevel + 2; y < floor - 1; y += 2) {
                    pos.set(x, y, z);
                    if (!rock(level.getBlockState(pos))) {
                        continue;
                    }
                    for (Direction side : Direction.Plane.HORIZONTAL) {
                        // A side needs three air blocks outward and rock directly behind; a
                        // position is listed once for each side that passes.
                        if (open(level, pos, side)
                                && rock(level.getBlockState(pos.relative(side.getOpposite())))) {
                            wall.add(pos.immutable());
                            // Entry i of open is the facing for entry i of wall, so the two lists
                            // must always grow and shrink together.
                            open.add(side);
                        }
                    }
                }
            }
        }
        int placed = 0;
        for (int i = 0; i < MOST_IN_CLIFFS && !wall.isEmpty(); i++) {
            int pick = random.nextInt(wall.size());
            // UPDATE_CLIENTS sends to clients without neighbour updates.
            level.setBlock(wall.remove(pick), vent(open.remove(pick)), Block.UPDATE_CLIENTS);
            placed++;
        }
        for (int i = 0; i < MOST_BY_POOLS && !pool.isEmpty(); i++) {
            // A pool vent replaces the rock block beside the water and faces up.
            level.setBlock(pool.remove(random.nextInt(pool.size())), vent(Direction.UP), Block.UPDATE_CLIENTS);
            placed++;
        }
        return placed > 0;
    }

    private static BlockState vent(Direction facing) {
        return ModBlocks.STEAM_VENT.get().defaultBlockState()
                .setValue(SteamVentBlock.FACING, facing);
    }

    /** Overworld stone, terracotta or sinter. */
    private static boolean rock(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(ModBlocks.SCAULDRON_SINTER.get());
    }

    private static boolean open(WorldGenLevel level, BlockPos from, Direction side) {
        // A separate copy, so moving it leaves the caller's shared mutable position where it was.
        BlockPos.MutableBlockPos pos = from.mutable();
        for (int i = 1; i <= 3; i++) {
            // Each pass shifts the copy one more block out; the first non-air block among the
            // three fails the side.
            if (!level.getBlockState(pos.move(side)).isAir()) {
                return false;
            }
        }
        return true;
    }
}
