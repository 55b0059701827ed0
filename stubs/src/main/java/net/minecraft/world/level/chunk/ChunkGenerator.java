// Stand-in for net.minecraft.world.level.chunk.ChunkGenerator (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
