// Stand-in for net.minecraft.world.level.chunk.storage.RegionFile (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk.storage;

public class RegionFile {
}
