/*
 * Block side of a whirlpool machine: its block state carries the redstone POWER, ACTIVE, spin and
 * gentle flags, and its block entity reads them to ease strength and describe the whirlpool. On
 * the server, neighborChanged and onPlace copy the best neighbouring signal into POWER. An
 * empty-hand use toggles one flag and syncs it to clients. Comparators read the block entity's
 * eased strength rather than any block-state value.
 */
package net.lorrotix.berksheeplesson.weather;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A whirlpool machine placed under water. Its block entity decides whether it
 * is active and eases the whirlpool's strength. Redstone power sets the
 * radius; right-click flips the spin direction, shift-right-click toggles
 * gentle/fierce. {@code natural} machines run without power.
 */
public class WhirlpoolGeneratorBlock extends BaseEntityBlock {
    /**
     * simpleCodec ignores the decoded properties and maps them straight back to this block
     * instance.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(p -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }
    /** Best neighbouring redstone signal: 0 = unpowered; 1-15 sets the radius. */
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    /** Whether the machine is currently driving a whirlpool. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** Spin direction of the whirlpool. */
    public static final BooleanProperty CLOCKWISE = BooleanProperty.create("clockwise");
    /** Gentle rather than fierce whirlpool. */
    public static final BooleanProperty GENTLE = BooleanProperty.create("gentle");
    /** The natural variant: active without redstone power. */
    public final boolean natural;

    public WhirlpoolGeneratorBlock(BlockBehaviour.Properties properties, boolean natural) {
        super(properties);
        this.natural = natural;
        // Starts unpowered, inactive, clockwise and fierce; onPlace then corrects POWER, and the
        // block entity's server tick decides ACTIVE.
        registerDefaultState(stateDefinition.any()
                .setValue(POWER, 0)
                .setValue(ACTIVE, false)
                .setValue(CLOCKWISE, true)
                .setValue(GENTLE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER, ACTIVE, CLOCKWISE, GENTLE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WhirlpoolGeneratorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // createTickerHelper yields no ticker unless the type is the registered whirlpool
        // generator type; each side gets its own tick, so clients ease strength locally between
        // syncs.
        return createTickerHelper(type, ModBlockEntities.WHIRLPOOL_GENERATOR.get(),
                level.isClientSide
                        ? (l, p, s, be) -> WhirlpoolGeneratorBlockEntity.clientTick(l, p, s, be)
                        : (l, p, s, be) -> WhirlpoolGeneratorBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos,
            Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
        // Keep POWER in step with the neighbouring redstone signal.
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        // Only the server writes POWER; UPDATE_CLIENTS then carries the new state to clients.
        if (level.isClientSide()) return;
        int strength = level.getBestNeighborSignal(pos);
        // Writing only on a real change avoids a state update on every neighbour event; for
        // example, signal 7 against a stored POWER of 0 stores 7.
        if (strength != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, strength), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos,
            BlockState oldState, boolean movedByPiston) {
        // Read the redstone signal once at placement as well, so POWER is
        // correct before any neighbour changes.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // When the old state is this same block, the change is one of this block's own setBlock
        // calls (POWER, ACTIVE, spin or gentle), so the signal is not re-read.
        if (level.isClientSide() || oldState.is(this)) return;
        int strength = level.getBestNeighborSignal(pos);
        if (strength != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, strength), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Passing while an item is held leaves the interaction to other handling, such as the held
        // item's own use.
        if (!player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;                    // only with an empty hand
        }
        // The client only reports success; the server makes the change, and UPDATE_CLIENTS syncs
        // it back.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        BlockState newState;
        Component message;
        if (player.isShiftKeyDown()) {
            // Shift: toggle gentle/fierce
            boolean gentle = !state.getValue(GENTLE);
            newState = state.setValue(GENTLE, gentle);
            message = Component.translatable(gentle
                    ? "message.berksheepmod.whirlpool_generator.gentle"
                    : "message.berksheepmod.whirlpool_generator.fierce");
        } else {
            // Plain: toggle the spin direction
            boolean clockwise = !state.getValue(CLOCKWISE);
            newState = state.setValue(CLOCKWISE, clockwise);
            message = Component.translatable(clockwise
                    ? "message.berksheepmod.whirlpool_generator.clockwise"
                    : "message.berksheepmod.whirlpool_generator.anticlockwise");
        }
        // The new CLOCKWISE or GENTLE value reaches the whirlpool at the block entity's next
        // description of it, with no separate notification.
        level.setBlock(pos, newState, Block.UPDATE_CLIENTS);
        level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE,
                SoundSource.BLOCKS, 0.6f, 1.2f);
        player.displayClientMessage(message, true);           // actionbar
        // CONSUME on the server marks the click as handled, so nothing else acts on it.
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        // A comparator reads the eased whirlpool strength, 0 to 15.
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Strength 0 to 1 is scaled and rounded, so 0.5 gives round(7.5) = 8; a missing or
        // different block entity reads 0.
        return level.getBlockEntity(pos) instanceof WhirlpoolGeneratorBlockEntity be
                ? Math.round(be.strength() * 15f) : 0;
    }
}
