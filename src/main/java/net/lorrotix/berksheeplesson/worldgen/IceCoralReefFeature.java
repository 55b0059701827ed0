/*
 * Grows a small mound of ice coral in water around the origin and dresses each new coral block.
 * place lays a rough disc of short columns and passes every block it sets to decorate, which may
 * put a plant, fan or pickles above it and wall fans on its sides; place returns true once any
 * coral block is set.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BaseCoralWallFanBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class IceCoralReefFeature extends Feature<NoneFeatureConfiguration> {

    public IceCoralReefFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource rand = ctx.random();
        BlockPos origin = ctx.origin();

        // The reef grows upward from the origin, so nothing is placed unless the origin is water.
        if (!level.getBlockState(origin).is(Blocks.WATER)) {
            return false;
        }

        BlockState coral = ModBlocks.ICE_CORAL_BLOCK.get().defaultBlockState();
        int radius = 1 + rand.nextInt(2);
        boolean any = false;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The random slack of 0 or 1 roughens the disc edge: with radius 1, the corner
                // (1,1) gives 2 and is kept only when the slack roll is 1.
                if (dx * dx + dz * dz > radius * radius + rand.nextInt(2)) continue;
                // The centre column stands 1 to 3 blocks, every other column 1 to 2.
                int height = 1 + rand.nextInt((dx == 0 && dz == 0) ? 3 : 2);
                for (int dy = 0; dy < height; dy++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // A column ends at the first non-water block, which includes a decoration that
                    // decorate set above the block below.
                    if (!level.getBlockState(pos).is(Blocks.WATER)) break;
                    level.setBlock(pos, coral, Block.UPDATE_CLIENTS);
                    any = true;
                    decorate(level, rand, pos);
                }
            }
        }
        return any;
    }

    private static void decorate(WorldGenLevel level, RandomSource rand, BlockPos pos) {
        BlockPos above = pos.above();
        if (level.getBlockState(above).is(Blocks.WATER) && rand.nextFloat() < 0.6f) {
            // Given water above and the 60% chance, the roll splits 45% coral, 45% fan and 10%
            // pickles, with 1 to 4 pickles.
            float roll = rand.nextFloat();
            BlockState decoration;
            if (roll < 0.45f) {
                decoration = ModBlocks.ICE_CORAL.get().defaultBlockState();
            } else if (roll < 0.9f) {
                decoration = ModBlocks.ICE_CORAL_FAN.get().defaultBlockState();
            } else {
                decoration = ModBlocks.FROZEN_SEA_PICKLE.get().defaultBlockState()
                        .setValue(SeaPickleBlock.PICKLES, 1 + rand.nextInt(4));
            }
            level.setBlock(above, decoration, Block.UPDATE_CLIENTS);
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = pos.relative(side);
            // Each side draws its number before the water check, so every side uses one draw; a
            // wall fan facing that side appears with chance 0.2.
            if (rand.nextFloat() < 0.2f && level.getBlockState(adjacent).is(Blocks.WATER)) {
                level.setBlock(adjacent,
                        ModBlocks.ICE_CORAL_WALL_FAN.get().defaultBlockState()
                                .setValue(BaseCoralWallFanBlock.FACING, side), Block.UPDATE_CLIENTS);
            }
        }
    }
}
