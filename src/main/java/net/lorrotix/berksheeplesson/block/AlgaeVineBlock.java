package net.lorrotix.berksheeplesson.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraftforge.common.ToolActions;

/**
 * An algae vine that can be sheared. Once sheared it stops growing, and the
 * whole connected run of vines stops with it.
 */
public class AlgaeVineBlock extends VineBlock {

    /** True once this vine has been sheared and stopped growing. */
    public static final BooleanProperty SHEARED = BooleanProperty.m_61465_("sheared");

    /** Upper bound on the vines sheared by a single flood fill. */
    private static final int MOST = 512;

    public AlgaeVineBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.m_49966_().m_61124_(SHEARED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(SHEARED);
    }

    // -- Growth -------------------------------------------------------------

    /** Sheared vines no longer receive random ticks. */
    @Override
    public boolean m_6724_(BlockState state) {
        return !state.m_61143_(SHEARED) && super.m_6724_(state);
    }

    /** Sheared vines skip random growth entirely. */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(SHEARED)) {
            super.m_213898_(state, level, pos, random);
        }
    }

    // -- Shearing -----------------------------------------------------------

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Only an unsheared vine reacts to a shears-capable item. Anything else passes on to the
        // normal handling.
        if (held.canPerformAction(ToolActions.SHEARS_HARVEST) && !state.m_61143_(SHEARED)) {
            level.m_5594_(player, pos, SoundEvents.f_184217_, SoundSource.BLOCKS, 1.0F, 1.0F);
            // The sound plays on both sides. The state change, event, trigger and damage happen
            // only on the server.
            if (!level.f_46443_) {
                stopAll(level, pos);
                level.m_220407_(GameEvent.f_157792_, pos, GameEvent.Context.m_223719_(player, level.m_8055_(pos)));
                if (player instanceof ServerPlayer serverPlayer) {
                    CriteriaTriggers.f_10562_.m_285767_(serverPlayer, pos, held);
                }
                // Shearing uses one durability. If the tool breaks, the break event is raised for
                // the hand used.
                held.m_41622_(1, player, holder -> holder.m_21190_(hand));
            }
            // Returns success on the client and consume on the server.
            return InteractionResult.m_19078_(level.f_46443_);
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
        seen.add(start);
        open.add(start);

        int done = 0;
        // MOST caps the vines changed per use. Positions still queued when the cap is reached are
        // dropped and stay unsheared.
        while (!open.isEmpty() && done < MOST) {
            BlockPos pos = open.poll();
            BlockState state = level.m_8055_(pos);
            // Positions that are no longer unsheared vines are skipped without counting toward
            // MOST.
            if (!state.m_60713_(this) || state.m_61143_(SHEARED)) {
                continue;
            }

            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(pos, state.m_61124_(SHEARED, true), 2);
            done++;

            // Covers the 26 surrounding cells plus the centre. The centre is already in seen, so
            // it is skipped.
            for (BlockPos next : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
                // The cube iterator reuses one mutable position, so an immutable copy is stored.
                BlockPos neighbor = next.m_7949_();
                // A position is marked seen before its block is checked, so each cell is read at
                // most once per fill.
                if (seen.add(neighbor) && level.m_8055_(neighbor).m_60713_(this)) {
                    open.add(neighbor);
                }
            }
        }
    }
}
