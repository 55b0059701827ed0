// Stand-in for net.minecraft.world.BossEvent (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public class BossEvent {
    public static class BossBarColor {
    }
    public static class BossBarOverlay {
    }
}
