/*
 * Keeps a client-side mist mesh in step with mist track tiles. On the client, a loading mist tile
 * adds its position to the mesh, and its chunk unloading makes the mesh forget that position.
 * Removing any track tile on the client reports that position as changed. Each call goes through
 * DistExecutor for the client dist.
 */
package net.lorrotix.berksheeplesson.block.entity;

import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.block.client.MistMeshes;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;

/**
 * Registers mist track tiles with the client mist mesh while they are loaded, and
 * tells the mesh when a tile is removed.
 */
public class TrackBlockEntity extends BlockEntity {
    public TrackBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.TRACK.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The server side is skipped because the mesh is client-side, and mist() keeps non-mist
        // tracks out of it.
        if (this.level != null && this.level.isClientSide && mist()) {
            final BlockPos pos = this.getBlockPos();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MistMeshes.add(pos));
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (this.level != null && this.level.isClientSide && mist()) {
            final BlockPos pos = this.getBlockPos();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MistMeshes.forget(pos));
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Tell the mist mesh this position changed.
        if (this.level != null && this.level.isClientSide) {
            final BlockPos pos = this.getBlockPos();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MistMeshes.changed(pos));
        }
    }

    private boolean mist() {
        // False for any block that is not a TrackBlock.
        return this.getBlockState().getBlock() instanceof TrackBlock track && track.isMist();
    }
}
