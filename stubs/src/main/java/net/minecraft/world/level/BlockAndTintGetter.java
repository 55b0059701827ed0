// Stand-in for net.minecraft.world.level.BlockAndTintGetter (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public interface BlockAndTintGetter {
}
