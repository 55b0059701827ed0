package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Small aquarium life: sea pickles and mushrooms.
 */
public final class SeaVariants {

    private SeaVariants() {}

    /** A sea pickle that spreads over nearby coral blocks when bonemealed. */
    public static class Pickle extends SeaPickleBlock {

        public Pickle(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        public void performBonemeal(ServerLevel level, RandomSource random,
                                    BlockPos pos, BlockState state) {
            // Only a living pickle standing on a coral block spreads.
            if (isDead(state) || !level.getBlockState(pos.below()).is(
                    BlockTags.CORAL_BLOCKS)) return;
            // Diamond-shaped area around the pickle, widening then narrowing.
            int w = 1;
            int h = 0;
            int x = pos.getX() - 2;
            // Across x from pos-2 to pos+2, w runs 1, 3, 5, 3, 1 and h shifts each row so it is
            // centred on the pickle's z. That gives 13 columns in all.
            for (int i = 0; i < 5; i++) {
                for (int z = 0; z < w; z++) {
                    // With the pickle at y 64, y is 65, so p covers 63 and 64: the layer below the
                    // pickle and its own.
                    int y = 2 + pos.getY() - 1;
                    for (int p = y - 2; p < y; p++) {
                        BlockPos at = new BlockPos(x + i, p,
                                pos.getZ() - h + z);
                        // Each candidate has a 1 in 6 chance and must be water over a coral block.
                        // A new pickle holds 1 to 4.
                        if (at != pos && random.nextInt(6) == 0
                                && level.getBlockState(at).is(Blocks.WATER)
                                && level.getBlockState(at.below()).is(
                                BlockTags.CORAL_BLOCKS)) {
                            level.setBlock(at, defaultBlockState().setValue(
                                    PICKLES, random.nextInt(4) + 1), Block.UPDATE_ALL);
                        }
                    }
                }
                if (i < 2) {
                    w += 2;
                    h++;
                } else {
                    w -= 2;
                    h--;
                }
            }
            // Once past the check, the bonemealed pickle always ends at 4. It uses UPDATE_CLIENTS to
            // notify clients only, while spread pickles use UPDATE_ALL, which also updates neighbours.
            level.setBlock(pos, state.setValue(PICKLES, 4), Block.UPDATE_CLIENTS);
        }
    }

    /** A mushroom that cannot be bonemealed into a huge one. */
    public static class Mushroom extends MushroomBlock {

        public Mushroom(BlockBehaviour.Properties props) {
            super(TreeFeatures.HUGE_BROWN_MUSHROOM, props);
        }

        /**
         * Bonemeal is refused, so the huge brown mushroom feature passed to the parent is not
         * grown this way.
         */
        @Override
        public boolean isValidBonemealTarget(LevelReader level, BlockPos pos,
                                             BlockState state) {
            return false;
        }
    }
}
