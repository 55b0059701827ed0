// Stand-in for Minecraft's WorldGenLevel (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
