package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.BracketBoardBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The bracket board: placing it raises a bracket claimed by the placer, using it opens the
 * bracket board menu, and breaking it razes the bracket and drops the pot.
 */
public class BracketBoardBlock extends BaseEntityBlock {

    /** The way the board's face looks; the renderer turns the frame and chart to it. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** Decoding always yields this same block instance, and the properties are ignored. */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    public BracketBoardBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The face turns toward the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BracketBoardBlockEntity(pos, state);
    }

    /** BaseEntityBlock draws nothing by default; MODEL makes the block model render. */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Only the server rereads the bracket; clients get it through the update tag. */
    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.BRACKET_BOARD.get(),
                BracketBoardBlockEntity::serverTick);
    }

    /** A player who places the board claims its bracket; anything else raises it unclaimed. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!(level instanceof ServerLevel server)) return;
        if (placer instanceof Player player) {
            Brackets.raise(server, pos, player.getUUID(), player.getGameProfile().getName());
        } else {
            Brackets.raise(server, pos, null, "");
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change of the same block, such as a turn, keeps the bracket and the pot.
        boolean gone = !state.is(newState.getBlock());
        // The pot drops before super removes the block entity.
        if (gone && level.getBlockEntity(pos) instanceof BracketBoardBlockEntity board) {
            Containers.dropContents(level, pos, board.pot());
        }
        super.onRemove(state, level, pos, newState, moved);
        if (gone) Brackets.razed(level, pos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(level, pos, player, hand));
    }

    private InteractionResult useOld(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Race tools are left to their own use instead of opening the menu.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) return InteractionResult.PASS;

        if (!(level.getBlockEntity(pos) instanceof BracketBoardBlockEntity board)) return InteractionResult.PASS;
        // The client only reports success; the sound and menu come from the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        RaceSounds.panel(level, pos);
        ((ServerPlayer) player).openMenu(board,
                buf -> BracketBoardMenu.writeOpenData(buf, board, player.getUUID()));
        return InteractionResult.CONSUME;
    }
}
