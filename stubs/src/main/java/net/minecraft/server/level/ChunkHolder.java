// Stand-in for Minecraft's ChunkHolder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ChunkHolder extends GenerationChunkHolder {
    public ChunkHolder(ChunkPos pos) {
        super(pos);
    }
}
