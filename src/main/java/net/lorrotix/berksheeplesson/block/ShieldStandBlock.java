package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** Outline of the stand. */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 18, 14);

    public ShieldStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Face the player who placed it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done by rotating the state by the mirror's rotation for the facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShieldStandBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof ShieldStandBlockEntity stand)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);

        // A shield goes in only when the stand is empty; a single copy is stored, and the hand
        // stack loses one only outside creative.
        if (stand.shield().m_41619_() && held.m_41720_() instanceof ShieldItem) {
            if (!level.f_46443_) {
                stand.setShield(held.m_255036_(1));
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                level.m_5594_(null, pos, SoundEvents.f_11675_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            // The result differs by side: success on the client, consume on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Taking needs an empty main hand, so the off hand cannot pull the shield out.
        if (!stand.shield().m_41619_() && held.m_41619_() && hand == InteractionHand.MAIN_HAND) {
            if (!level.f_46443_) {
                // The stack is read before the stand is cleared and then handed to the player; if
                // the inventory is full it drops.
                ItemStack shield = stand.shield();
                stand.setShield(ItemStack.f_41583_);
                if (!player.m_36356_(shield)) {
                    player.m_36176_(shield, false);
                }
                level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.5F, 1.0F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * Drops the held shield when the block is replaced by a different one.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a different block drops the shield; a state change with the same block keeps it.
        if (!state.m_60713_(newState.m_60734_())
                && level.m_7702_(pos) instanceof ShieldStandBlockEntity stand
                && !stand.shield().m_41619_()) {
            // The drop point is the block's corner, not its centre.
            Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stand.shield());
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // The signal is either 15 or 0, with no levels in between.
        return level.m_7702_(pos) instanceof ShieldStandBlockEntity stand && !stand.shield().m_41619_()
                ? 15 : 0;
    }
}
