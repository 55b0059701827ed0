// Stand-in for net.minecraft.world.level.dimension.LevelStem (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.dimension;

public record LevelStem() {
}
