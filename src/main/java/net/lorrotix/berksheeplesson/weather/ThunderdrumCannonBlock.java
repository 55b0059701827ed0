package net.lorrotix.berksheeplesson.weather;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A thunderdrum cannon: it blows wind out along its facing. Its block entity decides whether it
 * is active and eases the blast's strength. Redstone power sets the strength; {@code natural}
 * cannons run without power.
 */
public class ThunderdrumCannonBlock extends BaseEntityBlock {
    /** The codec always yields this very instance, so decoding keeps the natural flag. */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(p -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    /**
     * The way the barrel points and the wind blows: any of the six directions, since the block
     * entity blows along all three axes. Wild cannons are set facing out of a rock face.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /** Best neighbouring redstone signal: 0 = unpowered. */
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    /** Whether the cannon is currently blowing. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** The natural variant: active without redstone power. */
    public final boolean natural;

    /**
     * The natural flag is fixed per block instance, so natural and plain cannons are registered
     * as separate blocks.
     */
    public ThunderdrumCannonBlock(BlockBehaviour.Properties properties, boolean natural) {
        super(properties);
        this.natural = natural;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(POWER, 0)
                .setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWER, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The barrel points the way the placer looks, up and down included, with the signal
        // already read.
        return defaultBlockState()
                .setValue(FACING, context.getNearestLookingDirection())
                .setValue(POWER, context.getLevel().getBestNeighborSignal(context.getClickedPos()));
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
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThunderdrumCannonBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // serverTick casts the level to ServerLevel, so it is only installed on the server.
        return createTickerHelper(type, ModBlockEntities.THUNDERDRUM_CANNON.get(),
                level.isClientSide ? ThunderdrumCannonBlockEntity::clientTick
                        : ThunderdrumCannonBlockEntity::serverTick);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
            Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        // Only the server tracks power; clients learn POWER through the state sync.
        if (level.isClientSide()) return;
        int strength = level.getBestNeighborSignal(pos);
        if (strength != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, strength), Block.UPDATE_CLIENTS);
        }
    }
}
