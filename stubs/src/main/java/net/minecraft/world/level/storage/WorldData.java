// Stand-in for Minecraft's WorldData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

public interface WorldData {
    GameRules getGameRules();
}
