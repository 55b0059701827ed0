// Stand-in for net.minecraft.world.level.chunk.LevelChunkSection (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
