/*
 * Gives a placed vent a CalderaVentBlockEntity and a ticker that exists only on the server. On
 * each server tick the ticker calls the entity's serverTick with the level cast to ServerLevel.
 * getTicker pairs the requested type with the registered CALDERA_VENT type, so the ticker applies
 * only to that entity type.
 */
package net.lorrotix.berksheeplesson.eruption;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A vent in the caldera magma. Its block entity keeps the countdown to the next grand eruption,
 * ticked on the server only.
 */
public class CalderaVentBlock extends BaseEntityBlock {
    /** The codec always yields this very instance. */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(p -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Decoding through this codec yields this same block object, whatever properties are read.
        return blockCodec;
    }

    public CalderaVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // MODEL draws the block from its baked block model, in place of BaseEntityBlock's
        // INVISIBLE default.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CalderaVentBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // No ticker exists on the client, so the countdown advances only on the server, and the
        // ServerLevel cast is reached only there.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.CALDERA_VENT.get(),
                (l, p, s, vent) -> vent.serverTick((ServerLevel) l, p));
    }
}
