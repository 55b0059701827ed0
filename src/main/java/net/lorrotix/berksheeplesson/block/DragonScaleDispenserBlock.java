/*
 * Makes a dispenser whose stock, ticking and screen belong to DragonScaleDispenserBlockEntity
 * instead of the vanilla dispenser entity. dispenseFrom fires one random loaded slot through the
 * behaviour chosen for that item and writes the returned stack back into the slot. Clicks with or
 * without an item share one path: race tools pass through, and otherwise the server opens
 * ScaleDispenserMenu. Removing the block clears the race zones tied to its position.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.menu.ScaleDispenserMenu;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A dispenser with its own block entity, ticker and menu.
 */
public class DragonScaleDispenserBlock extends DispenserBlock {

    /**
     * The codec ignores the decoded properties and always yields this same instance.
     */
    private final MapCodec<? extends DispenserBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    public MapCodec<? extends DispenserBlock> codec() {
        return blockCodec;
    }

    public DragonScaleDispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DragonScaleDispenserBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState pState,
            BlockEntityType<T> type) {
        // No ticker on the client, so serverTick runs only on the server and only for the
        // DRAGON_SCALE_DISPENSER type.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.DRAGON_SCALE_DISPENSER.get(),
                (theLevel, pos, theState, entity) -> DragonScaleDispenserBlockEntity
                        .serverTick(theLevel, pos, theState, entity));
    }

    /** Removing the block clears its race zones. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // True only when another block replaces this one. State changes such as facing or
        // triggered flips keep the zones.
        boolean removed = !state.is(newState.getBlock());
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            RaceZones.forgetAll(level, pos);
        }
    }

    /**
     * Fires from this block's own block entity; vanilla's dispenseFrom looks only for the plain
     * dispenser's, so the scheduled tick would fire nothing.
     */
    @Override
    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        // Looked up by this block's own entity type. A missing entity, or one of another type,
        // makes the trigger fire nothing at all, not even the failure click.
        DragonScaleDispenserBlockEntity stock =
                level.getBlockEntity(pos, ModBlockEntities.DRAGON_SCALE_DISPENSER.get()).orElse(null);
        if (stock == null) {
            return;
        }
        // A negative slot means no slot holds anything to fire.
        int slot = stock.getRandomSlot(level.random);
        if (slot < 0) {
            // Nothing loaded: only the empty click.
            level.levelEvent(LevelEvent.DISPENSER_FAIL, pos, 0);
            return;
        }
        // The shot stays in its slot until the behaviour's result is written back.
        ItemStack shot = stock.getItem(slot);
        DispenseItemBehavior behavior = getDispenseMethod(level, shot);
        // A NOOP behaviour leaves the slot untouched. Otherwise the stack the behaviour returns
        // replaces it; with the default behaviour, a slot of 5 comes back holding 4.
        if (behavior != DispenseItemBehavior.NOOP) {
            stock.setItem(slot, behavior.dispense(new BlockSource(level, pos, state, stock), shot));
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // useOld's InteractionResult is converted into the ItemInteractionResult this hook must
        // return.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    /** A click useItemOn passes on takes the same path, so the vanilla dispenser screen never opens. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // With no item to go by, the main hand is passed, so the race-tool check reads whatever is
        // held there.
        return useOld(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Race tools pass through to their own use.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }

        // Without its own block entity the click passes instead of opening a menu.
        if (!(level.getBlockEntity(pos) instanceof DragonScaleDispenserBlockEntity stock)) {
            return InteractionResult.PASS;
        }
        // The client only reports success; only the server plays the panel sound and opens the
        // menu.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        RaceSounds.panel(level, pos);
        ((ServerPlayer) player).openMenu(stock, buffer -> ScaleDispenserMenu.writeOpenData(buffer, stock));
        // The menu's open data is written by ScaleDispenserMenu from this same stock entity.
        return InteractionResult.CONSUME;
    }
}
