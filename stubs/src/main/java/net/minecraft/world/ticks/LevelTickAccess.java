// Stand-in for Minecraft's LevelTickAccess (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    boolean hasScheduledTick(BlockPos pos, T type);
}
