// Stand-in for net.minecraft.world.level.ServerLevelAccessor (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
