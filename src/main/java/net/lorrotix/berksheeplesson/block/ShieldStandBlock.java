/*
 * Displays a single shield in a horizontally facing block and keeps that shield in a
 * ShieldStandBlockEntity at the same position. Right-clicks go from useItemOn to useOld, whose
 * result is passed through Interactions.item. useOld either takes one shield from the player's
 * hand or hands the stored shield back. The stored shield is dropped into the world when the block
 * is replaced by a different block. A comparator reads 15 while a shield is stored and 0
 * otherwise.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decorative shield stand.
 * <p>
 * Holds one shield, put in and taken out by hand. It gives a full comparator signal while a
 * shield rests in it.
 */
public class ShieldStandBlock extends BaseEntityBlock {

    /**
     * The lambda ignores the decoded properties and returns this same block instance.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** Outline of the stand. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 18, 14);

    public ShieldStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // South is only the registered default; placement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that the mirror gives for the current facing, so
        // FACING stays the only property that changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is 12 by 12 pixels and 18 pixels tall, so it reaches 2 pixels above the
        // block. It is the same for every facing.
        return SHAPE;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so the block model has to be requested here.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShieldStandBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Without the matching block entity, the click falls through to other handlers.
        if (!(level.getBlockEntity(pos) instanceof ShieldStandBlockEntity stand)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);

        // Placing works from either hand, but only into an empty stand and only with a ShieldItem.
        // Exactly one shield is stored, so a stack of 3 leaves 2 in survival. In creative mode the
        // held stack stays unchanged.
        if (stand.shield().isEmpty() && held.getItem() instanceof ShieldItem) {
            // Only the server changes the stand and the inventory. Both sides still report
            // success, so the client shows the hand swing.
            if (!level.isClientSide) {
                stand.setShield(held.copyWithCount(1));
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_GENERIC.value(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Taking needs an empty main hand. Because the off hand is excluded, one click cannot run
        // this branch twice.
        if (!stand.shield().isEmpty() && held.isEmpty() && hand == InteractionHand.MAIN_HAND) {
            if (!level.isClientSide) {
                // The stored stack is read before the slot is cleared, so it can still be given to
                // the player.
                ItemStack shield = stand.shield();
                stand.setShield(ItemStack.EMPTY);
                // If the inventory has no room, the shield is dropped at the player instead of
                // being lost.
                if (!player.addItem(shield)) {
                    player.drop(shield, false);
                }
                level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Every other combination passes, for example a full stand clicked with any held item, or
        // an empty stand clicked with a non-shield.
        return InteractionResult.PASS;
    }

    /**
     * Drops the held shield when the block is replaced by a different one.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change of this same block, such as a new facing, keeps the shield, so nothing is
        // dropped. The drop happens before the super call, while the block entity can still be
        // read.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof ShieldStandBlockEntity stand
                && !stand.shield().isEmpty()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stand.shield());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The signal is all or nothing: 15 with a shield and 0 without one, with nothing in
        // between.
        return level.getBlockEntity(pos) instanceof ShieldStandBlockEntity stand && !stand.shield().isEmpty()
                ? 15 : 0;
    }
}
