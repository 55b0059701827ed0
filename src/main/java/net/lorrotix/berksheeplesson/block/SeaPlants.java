/*
 * Defines four aquarium plant blocks. Each is a subclass of the matching vanilla kelp or seagrass
 * block, with an extra NightGlow.LIT state property that starts as false. Each block takes a glows
 * flag; when it is true, random ticks go to NightGlow.tick. The stem and both seagrass blocks tick
 * only for that glow update, while the kelp head still runs the vanilla growth tick unless
 * NightGlow.tick returns true. Paired blocks (kelp head and stem, short and tall seagrass) reach
 * each other through Suppliers read on each call, so a block does not need its partner to exist
 * when it is built.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.KelpPlantBlock;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The aquarium plants. Each is the vanilla block with a {@link NightGlow#LIT}
 * state that can glow at night.
 */
public final class SeaPlants {

    /**
     * Private constructor, so this class only serves to group the nested block types.
     */
    private SeaPlants() {}

    /** Kelp head that can glow at night. */
    public static class Kelp extends KelpBlock {
        /**
         * Stem block that the inherited growing-plant code asks for when the head grows; the
         * supplier is read on every call.
         */
        private final Supplier<Block> body;
        private final boolean glows;

        public Kelp(BlockBehaviour.Properties props, Supplier<Block> body,
                    boolean glows) {
            super(props);
            this.body = body;
            this.glows = glows;
            // setValue needs LIT in the state definition, which the overridden
            // createBlockStateDefinition has already added while super(props) ran; the other
            // properties keep their inherited defaults.
            registerDefaultState(defaultBlockState()
                    .setValue(NightGlow.LIT, false));
        }

        @Override
        protected Block getBodyBlock() {
            return body.get();
        }

        @Override
        protected void createBlockStateDefinition(
                StateDefinition.Builder<Block, BlockState> builder) {
            // Keeps the vanilla properties such as the kelp age; without this call only LIT would
            // exist and the inherited growth code would fail on the missing property.
            super.createBlockStateDefinition(builder);
            builder.add(NightGlow.LIT);
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level,
                               BlockPos pos, RandomSource random) {
            // A true result from NightGlow.tick uses up this random tick, so growth is skipped.
            // With glows false, the head runs only the vanilla kelp tick.
            if (glows && NightGlow.tick(state, level, pos)) return;
            super.randomTick(state, level, pos, random);
        }
    }

    /** Kelp stem that can glow at night. */
    public static class KelpPlant extends KelpPlantBlock {
        private final Supplier<Block> head;
        private final boolean glows;

        public KelpPlant(BlockBehaviour.Properties props, Supplier<Block> head,
                         boolean glows) {
            super(props);
            this.head = head;
            this.glows = glows;
            registerDefaultState(defaultBlockState()
                    .setValue(NightGlow.LIT, false));
        }

        @Override
        protected GrowingPlantHeadBlock getHeadBlock() {
            // The cast throws ClassCastException if the supplier yields a block that is not a
            // GrowingPlantHeadBlock, so the supplier must point at a head block such as Kelp.
            return (GrowingPlantHeadBlock) head.get();
        }

        @Override
        protected void createBlockStateDefinition(
                StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(NightGlow.LIT);
        }

        @Override
        public boolean isRandomlyTicking(BlockState state) {
            // Stems tick only when they can glow; non-glowing stems never receive random ticks.
            return glows;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level,
                               BlockPos pos, RandomSource random) {
            // No super call: nothing but the glow update runs on a stem's random tick.
            if (glows) NightGlow.tick(state, level, pos);
        }
    }

    /** Seagrass that can glow at night. */
    public static class Seagrass extends SeagrassBlock {
        /**
         * Tall seagrass block that bonemeal turns this seagrass into.
         */
        private final Supplier<Block> tall;
        private final boolean glows;

        public Seagrass(BlockBehaviour.Properties props, Supplier<Block> tall,
                        boolean glows) {
            super(props);
            this.tall = tall;
            this.glows = glows;
            registerDefaultState(defaultBlockState()
                    .setValue(NightGlow.LIT, false));
        }

        @Override
        protected void createBlockStateDefinition(
                StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(NightGlow.LIT);
        }

        @Override
        public void performBonemeal(ServerLevel level, RandomSource random,
                                    BlockPos pos, BlockState state) {
            // Both halves come from the tall block's default state rather than from the current
            // state, so this seagrass's LIT value is not carried over.
            BlockState lower = tall.get().defaultBlockState();
            BlockState upper = lower.setValue(TallSeagrassBlock.HALF,
                    DoubleBlockHalf.UPPER);
            BlockPos up = pos.above();
            // Grows only when the block above is water; otherwise bonemeal leaves the seagrass
            // unchanged. UPDATE_CLIENTS sends both changes to clients without neighbour updates.
            if (level.getBlockState(up).is(Blocks.WATER)) {
                level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
                level.setBlock(up, upper, Block.UPDATE_CLIENTS);
            }
        }

        @Override
        public boolean isRandomlyTicking(BlockState state) {
            return glows;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level,
                               BlockPos pos, RandomSource random) {
            if (glows) NightGlow.tick(state, level, pos);
        }
    }

    /** Tall seagrass that can glow at night. */
    public static class TallSeagrass extends TallSeagrassBlock {
        private final Supplier<Block> small;
        private final boolean glows;

        public TallSeagrass(BlockBehaviour.Properties props,
                            Supplier<Block> small, boolean glows) {
            super(props);
            this.small = small;
            this.glows = glows;
            registerDefaultState(defaultBlockState()
                    .setValue(NightGlow.LIT, false));
        }

        @Override
        protected void createBlockStateDefinition(
                StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(NightGlow.LIT);
        }

        @Override
        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos,
                                           BlockState state) {
            // Pick-block on either half gives the item of the short seagrass block, not of the
            // tall one.
            return new ItemStack(small.get());
        }

        @Override
        public boolean isRandomlyTicking(BlockState state) {
            return glows;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level,
                               BlockPos pos, RandomSource random) {
            // Same glow-only tick as the short seagrass; the two halves tick independently.
            if (glows) NightGlow.tick(state, level, pos);
        }
    }
}
