// Stand-in for net.minecraft.world.level.LevelReader (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public interface LevelReader {
}
