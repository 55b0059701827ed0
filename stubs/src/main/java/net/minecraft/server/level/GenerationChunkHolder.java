// Stand-in for Minecraft's GenerationChunkHolder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class GenerationChunkHolder {
    protected final ChunkPos pos;
    @Nullable private ChunkStatus status;
    @Nullable private ChunkAccess chunk;

    /**
     * With this constructor status and chunk stay null, so both getters give null; Minecraft's
     * holder gains them as the chunk generates.
     */
    public GenerationChunkHolder(ChunkPos pos) { this.pos = pos; }
    /** A holder whose chunk has reached the given status. */
    protected GenerationChunkHolder(ChunkPos pos, @Nullable ChunkStatus status, @Nullable ChunkAccess chunk) {
        this.pos = pos;
        this.status = status;
        this.chunk = chunk;
    }

    public ChunkPos getPos() { return pos; }
    @Nullable public ChunkStatus getLatestStatus() { return status; }
    @Nullable public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) { return chunk != null && this.status != null && this.status.isOrAfter(status) ? chunk : null; }
}
