// Stand-in for Minecraft's LevelData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage;

public interface LevelData {
    long getGameTime();
    long getDayTime();
    boolean isThundering();
    boolean isRaining();
    void setRaining(boolean raining);
    boolean isHardcore();
}
