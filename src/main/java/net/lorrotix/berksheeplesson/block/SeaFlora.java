/*
 * Defines the custom plant blocks: a berry bush, a live and a dead magma coral, and the head and
 * body of a hanging vine that can glow. The vine head and body each get the other through a
 * Supplier that is read only when used, so either block can be created first. Both vine classes
 * add NightGlow.LIT to their state; the ones that glow take random ticks and pass them to
 * NightGlow.tick. The bush sends item clicks and empty-hand clicks to one harvest method.
 */
package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseCoralPlantBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CoralPlantBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.WeepingVinesBlock;
import net.minecraft.world.level.block.WeepingVinesPlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Coral, hanging vine and berry bush variants. The vines can glow through {@link NightGlow}.
 */
public final class SeaFlora {
    /**
     * The private constructor keeps this class from being created; it only holds the nested block
     * types.
     */
    private SeaFlora() {}

    private static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * A berry bush that drops the given berries and slows living entities passing through it,
     * without the vanilla thorn damage.
     */
    @SuppressWarnings("deprecation")
    public static class SnowberryBush extends SweetBerryBushBlock {
        /**
         * Read on each pick and pick-block, so the berry item is looked up only when it is needed.
         */
        private final java.util.function.Supplier<Item> berries;

        public SnowberryBush(Properties properties, java.util.function.Supplier<Item> berries) {
            super(properties);
            this.berries = berries;
        }

        @Override
        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
            // Pick-block gives the berries, not an item for the bush itself.
            return new ItemStack(berries.get());
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Foxes and bees pass through freely, and entities that are not living, such as
            // dropped items, are not slowed.
            if (entity instanceof LivingEntity && entity.getType() != EntityType.FOX
                    && entity.getType() != EntityType.BEE) {
                // Movement is scaled to 0.8 across and 0.75 up and down, and no damage is dealt
                // here.
                entity.makeStuckInBlock(state, new Vec3(0.8, 0.75, 0.8));
            }
        }

        @Override
        protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            // Item clicks take the same harvest path, using the hand that actually clicked.
            return Interactions.item(useOld(state, level, pos, player, hand, hit));
        }

        /** A click useItemOn passes on takes the same path, so the vanilla harvest never drops sweet berries. */
        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                BlockHitResult hit) {
            // This path has no hand argument, so the bone meal check in useOld reads the main-hand
            // item.
            return useOld(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        }

        private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // The AGE inherited from SweetBerryBushBlock runs from 0 to 3.
            int age = state.getValue(AGE);
            boolean ripe = age == 3;
            // PASS lets bone meal be used on an unripe bush, but a ripe bush clicked with bone
            // meal is still harvested.
            if (!ripe && player.getItemInHand(hand).is(Items.BONE_MEAL)) {
                return InteractionResult.PASS; // bone meal, not a harvest
            }
            if (age > 1) {
                // Age 2 drops 1 + 0..1 berries, so 1 or 2, and age 3 adds one more, so 2 or 3.
                popResource(level, pos, new ItemStack(berries.get(), 1 + level.random.nextInt(2) + (ripe ? 1 : 0)));
                // The pitch falls between 0.8 and 1.2.
                level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F,
                        0.8F + level.random.nextFloat() * 0.4F);
                // Harvesting resets the bush to age 1, not 0, so it stays a bush that can ripen
                // again; UPDATE_CLIENTS sends the change to clients.
                level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
                // Gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Ages 0 and 1 have nothing to pick, so the click passes.
            return InteractionResult.PASS;
        }
    }

    public static class MagmaCoral extends CoralPlantBlock {
        public MagmaCoral(Block dead, Properties properties) {
            super(dead, properties);
        }

        /**
         * In sixteenths of a block this is a 10 by 10 base centred in the block and 15 high.
         */
        private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 15, 13);

        /**
         * Replaces the outline inherited from the coral classes with the box above.
         */
        @Override
        public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    public static class DeadMagmaCoral extends BaseCoralPlantBlock {
        public DeadMagmaCoral(Properties properties) {
            super(properties);
        }

        /**
         * Matches MagmaCoral's shape, so the dead form keeps the same outline as the live one.
         */
        private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 15, 13);

        @Override
        public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

    }

    /**
     * Growing tip of a hanging vine. When it glows, a tick that changed the glow skips growth.
     */
    @SuppressWarnings("deprecation")
    public static class HangingHead extends WeepingVinesBlock {
        /**
         * Read in getBodyBlock, so the body block may be created after this head.
         */
        private final java.util.function.Supplier<Block> body;
        private final boolean glows;

        public HangingHead(Properties properties, java.util.function.Supplier<Block> body, boolean glows) {
            super(properties);
            this.body = body;
            this.glows = glows;
            // LIT is already in the state definition here because the Block constructor calls
            // createBlockStateDefinition; glows is not yet set during that call, but that method
            // does not read it.
            registerDefaultState(defaultBlockState().setValue(NightGlow.LIT, false));
        }

        @Override
        protected Block getBodyBlock() {
            return body.get();
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            // Added even when glows is false, so vines that glow and vines that don't have the
            // same state layout.
            builder.add(NightGlow.LIT);
        }

        @Override
        public boolean isRandomlyTicking(BlockState state) {
            // A glowing tip keeps ticking at maximum age so its glow still updates.
            return glows || super.isRandomlyTicking(state);
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // A vine that does not glow goes straight to the vanilla growth tick.
            if (glows && NightGlow.tick(state, level, pos)) {
                return;
            }
            super.randomTick(state, level, pos, random);
        }
    }

    /**
     * Body of a hanging vine. It doesn't grow; it is only ticked to update its glow.
     */
    @SuppressWarnings("deprecation")
    public static class HangingBody extends WeepingVinesPlantBlock {
        private final java.util.function.Supplier<Block> head;
        private final boolean glows;

        public HangingBody(Properties properties, java.util.function.Supplier<Block> head, boolean glows) {
            super(properties);
            this.head = head;
            this.glows = glows;
            registerDefaultState(defaultBlockState().setValue(NightGlow.LIT, false));
        }

        @Override
        protected GrowingPlantHeadBlock getHeadBlock() {
            // The supplier must return a GrowingPlantHeadBlock, or this cast throws
            // ClassCastException.
            return (GrowingPlantHeadBlock) head.get();
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(NightGlow.LIT);
        }

        @Override
        public boolean isRandomlyTicking(BlockState state) {
            // With no call to super, a body that does not glow never takes random ticks.
            return glows;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (glows) {
                // The result is ignored, since the body has no growth step to skip.
                NightGlow.tick(state, level, pos);
            }
        }
    }
}
