// Stand-in for Minecraft's ServerLevelData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

public interface ServerLevelData extends LevelData {
    void setThundering(boolean thundering);
    void setGameTime(long time);
    void setDayTime(long time);
    GameRules getGameRules();
}
