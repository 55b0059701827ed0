// Stand-in for Minecraft's ServerLevelAccessor (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
