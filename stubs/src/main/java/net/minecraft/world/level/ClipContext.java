// Stand-in for net.minecraft.world.level.ClipContext (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
