/*
 * Makes a block of the signal network that has no block entity: its SignalSetting lives in the
 * block state and starts as DISABLED. A paint retunes it to that colour's setting and uses one
 * paint outside creative. A remover resets it to DISABLED at no cost. An empty hand shows the
 * channel and that channel's component count on the action bar. Every retune, every placement and
 * every removal by a different block asks SignalNetwork to refresh around the position.
 */
package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.lorrotix.berksheeplesson.race.SignalNetwork;
import net.lorrotix.berksheeplesson.race.SignalSetting;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block of the signal network. A paint retunes it to that colour's setting,
 * a remover disables it, and an empty hand reports its channel.
 *
 * <p>No block entity: the setting is kept in the block state.
 */
public class DragonSignalBlock extends Block {

    public static final EnumProperty<SignalSetting> SETTING = EnumProperty.create("setting", SignalSetting.class);

    public DragonSignalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SETTING, SignalSetting.DISABLED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SETTING);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        // A non-null colour means the held item counts as a paint.
        DyeColor transmit = DragonPaints.colourOf(held);
        if (transmit != null) {
            SignalSetting setting = SignalSetting.of(transmit);
            // Painting the colour it already has claims the click but spends nothing and changes
            // nothing.
            if (state.getValue(SETTING) == setting) {
                return InteractionResult.CONSUME;
            }
            return retune(state, level, pos, player, held, setting, true);
        }
        if (DragonPaints.isRemover(held)) {
            // A block that is already disabled likewise claims the click with no change.
            if (state.getValue(SETTING).isDisabled()) {
                return InteractionResult.CONSUME;
            }
            // Removal costs no item, so costsAnItem is false.
            return retune(state, level, pos, player, held, SignalSetting.DISABLED, false);
        }

        if (held.isEmpty()) {
            // Only the server sends the report, so the player sees it once.
            if (!level.isClientSide) {
                report(level, pos, player);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item passes the click on.
        return InteractionResult.PASS;
    }

    private InteractionResult retune(BlockState state, Level level, BlockPos pos, Player player, ItemStack held,
            SignalSetting setting, boolean costsAnItem) {
        // The client only answers success; the state change, refresh, cost and report all happen
        // on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // UPDATE_ALL notifies neighbours and syncs the change to clients.
        level.setBlock(pos, state.setValue(SETTING, setting), Block.UPDATE_ALL);
        // The setting changed: refresh the network around this block.
        SignalNetwork.refreshAround(level, pos);
        // Creative players (instabuild) keep their paint.
        if (costsAnItem && !player.getAbilities().instabuild) {
            held.shrink(1);
        }
        RaceSounds.painted(level, pos);
        // The report comes after the new state and the refresh, so it shows the new channel.
        report(level, pos, player);
        return InteractionResult.CONSUME;
    }

    /**
     * Shows the player, on the action bar, the block's channel and how many
     * components that channel's network has.
     */
    private static void report(Level level, BlockPos pos, Player player) {
        SignalChannel channel = SignalChannel.at(level, pos);
        // The final true sends the message to the action bar instead of chat.
        player.displayClientMessage(
                Component.translatable("message.berksheepmod.signal_channel", channel.display(),
                        SignalNetwork.componentCount(level, channel)),
                true);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs after super, for each placement or state change this block receives.
        SignalNetwork.refreshAround(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // True only when a different block replaces this one.
        boolean removed = !state.is(newState.getBlock());
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            SignalNetwork.refreshAround(level, pos);
        }
    }
}
