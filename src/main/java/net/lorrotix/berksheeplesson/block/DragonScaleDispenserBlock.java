package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.menu.ScaleDispenserMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A dispenser with its own block entity, ticker and menu.
 */
public class DragonScaleDispenserBlock extends DispenserBlock {

    public DragonScaleDispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The dispenser's own block entity replaces the vanilla one, so its menu and ticker use
        // this type.
        return new DragonScaleDispenserBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState pState,
            BlockEntityType<T> type) {
        // Ticking runs on the server only; on the client this returns null.
        return level.f_46443_ ? null : m_152132_(type, ModBlockEntities.DRAGON_SCALE_DISPENSER.get(),
                (theLevel, pos, theState, entity) -> DragonScaleDispenserBlockEntity
                        .serverTick(theLevel, pos, theState, (DragonScaleDispenserBlockEntity) entity));
    }

    /** Removing the block clears its race zones. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Computed before super, which may clear state needed for the comparison; a same-block
        // state change keeps the zones.
        boolean removed = !state.m_60713_(newState.m_60734_());
        super.m_6810_(state, level, pos, newState, movedByPiston);
        if (removed) {
            RaceZones.forgetAll(level, pos);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Race tools pass through to their own use.
        if (RaceTools.passesThrough(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        // Without the expected block entity the click falls through instead of opening a menu.
        if (!(level.m_7702_(pos) instanceof DragonScaleDispenserBlockEntity stock)) {
            return InteractionResult.PASS;
        }
        // The client reports success without opening anything; the server opens the screen below.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        RaceSounds.panel(level, pos);
        // The cast holds because this branch runs only on the server, where players are
        // ServerPlayer.
        NetworkHooks.openScreen((ServerPlayer) player, stock,
                buffer -> ScaleDispenserMenu.writeOpenData(buffer, stock));
        return InteractionResult.CONSUME;
    }
}
