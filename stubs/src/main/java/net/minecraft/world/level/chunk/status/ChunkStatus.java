// Stand-in for net.minecraft.world.level.chunk.status.ChunkStatus (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
