// Stand-in for Minecraft's ClientChunkCache (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The client's chunks are the level's own. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return level.getChunk(x, z);
    }

    @Override
    public BlockGetter getLevel() {
        return level;
    }
}
