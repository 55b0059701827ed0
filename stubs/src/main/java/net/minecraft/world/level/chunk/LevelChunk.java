// Stand-in for Minecraft's LevelChunk (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A loaded chunk of a Level: setting a state runs the old block's removal and the new one's placement. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // Unlike Minecraft's, this stub updates no heightmaps or light and never marks the chunk
        // unsaved after a change.
        LevelChunkSection section = sections[getSectionIndex(pos.getY())];
        BlockState old = section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        boolean changedBlock = !old.is(state.getBlock());
        if (!level.isClientSide) old.onRemove(level, pos, state, isMoving);
        else if (changedBlock && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15).is(state.getBlock())) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos, EntityCreationType.CHECK);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType type) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.isRemoved()) { blockEntities.remove(pos); be = null; }
        if (be == null && type == EntityCreationType.IMMEDIATE) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        return be;
    }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return getBlockEntity(pos, EntityCreationType.CHECK); }

    public void addAndRegisterBlockEntity(BlockEntity be) {
        // Minecraft's also registers the block entity's ticker and game event listener here; this
        // stub only stores it and calls onLoad.
        setBlockEntity(be);
        be.onLoad();
    }

    @Override
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }
}
