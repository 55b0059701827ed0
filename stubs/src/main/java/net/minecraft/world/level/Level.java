// Stand-in for net.minecraft.world.level.Level (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}
