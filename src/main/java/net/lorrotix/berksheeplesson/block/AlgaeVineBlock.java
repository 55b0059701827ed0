/*
 * Adds a SHEARED flag to the vanilla vine. Shearing one vine with a shearing tool freezes the
 * whole connected group in place. A right click with such a tool flood-fills through adjacent
 * algae vines on the server, marks each one sheared, and spends one point of durability. Sheared
 * vines then drop out of random ticking, so they never spread again.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * An algae vine that can be sheared. Once sheared it stops growing, and the
 * whole connected run of vines stops with it.
 */
public class AlgaeVineBlock extends VineBlock {

    /** True once this vine has been sheared and stopped growing. */
    public static final BooleanProperty SHEARED = BooleanProperty.create("sheared");

    /** Upper bound on the vines sheared by a single flood fill. */
    private static final int MOST = 512;

    public AlgaeVineBlock(BlockBehaviour.Properties props) {
        super(props);
        // New vines start unsheared and keep the vanilla vine's default face values.
        this.registerDefaultState(this.defaultBlockState().setValue(SHEARED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The vine's own face properties stay registered, and SHEARED is added on top of them.
        builder.add(SHEARED);
    }

    // -- Growth -------------------------------------------------------------

    /** Sheared vines no longer receive random ticks. */
    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return !state.getValue(SHEARED) && super.isRandomlyTicking(state);
    }

    /** Sheared vines skip random growth entirely. */
    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(SHEARED)) {
            super.randomTick(state, level, pos, random);
        }
    }

    // -- Shearing -----------------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // The older InteractionResult logic is kept, and Interactions.item converts it to the
        // item-interaction result this override must return.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        // Anything but a shearing tool, or a vine already sheared, returns PASS so other handling
        // can still run.
        if (held.canPerformAction(ItemAbilities.SHEARS_HARVEST) && !state.getValue(SHEARED)) {
            // Both sides call this with the player as the source, so the client plays the sound
            // locally and the server sends it to everyone else.
            level.playSound(player, pos, SoundEvents.GROWING_PLANT_CROP, SoundSource.BLOCKS, 1.0F, 1.0F);
            if (!level.isClientSide) {
                stopAll(level, pos);
                // The game event carries the state read after the fill, so it reports the sheared
                // state.
                level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, level.getBlockState(pos)));
                if (player instanceof ServerPlayer serverPlayer) {
                    CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(serverPlayer, pos, held);
                }
                // The tool loses exactly one durability point, no matter how many vines the fill
                // reached.
                held.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
            // The result is SUCCESS on the client, so the hand swings, and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /**
     * Shears the whole connected run at once: flood-fills outward from the targeted
     * vine through algae vines in the surrounding 3x3x3 cube, and marks each one
     * sheared, up to {@link #MOST} vines.
     */
    private void stopAll(Level level, BlockPos start) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        // Every position enters seen before it is queued, so each one is examined at most once and
        // the breadth-first fill cannot loop.
        seen.add(start);
        open.add(start);

        int done = 0;
        // MOST limits the number of vines actually sheared, not positions visited, so a group
        // larger than 512 is only partly frozen.
        while (!open.isEmpty() && done < MOST) {
            BlockPos pos = open.poll();
            BlockState state = level.getBlockState(pos);
            // A vine that is already sheared is skipped and not expanded, so the fill does not
            // pass through it.
            if (!state.is(this) || state.getValue(SHEARED)) {
                continue;
            }

            // Only clients are notified, and no neighbour updates are sent for the new state.
            level.setBlock(pos, state.setValue(SHEARED, true), Block.UPDATE_CLIENTS);
            done++;

            // The scan covers all 26 neighbours, diagonals included, plus the position itself,
            // which is already in seen. A straight column of 10 vines is therefore reached one
            // block per step in both directions.
            for (BlockPos next : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
                // betweenClosed reuses one mutable position, so a fixed copy is needed before it
                // goes into the set or queue.
                BlockPos neighbor = next.immutable();
                if (seen.add(neighbor) && level.getBlockState(neighbor).is(this)) {
                    open.add(neighbor);
                }
            }
        }
    }
}
