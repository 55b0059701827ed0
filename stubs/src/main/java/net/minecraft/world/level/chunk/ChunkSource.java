// Stand-in for Minecraft's ChunkSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource implements AutoCloseable {
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);
    public abstract BlockGetter getLevel();

    public LevelChunk getChunk(int x, int z, boolean load) { return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, load); }
    public LevelChunk getChunkNow(int x, int z) { return getChunk(x, z, false); }
    public boolean hasChunk(int x, int z) { return getChunk(x, z, ChunkStatus.FULL, false) != null; }
    @Override public void close() {}
}
