// Stand-in for net.minecraft.world.level.levelgen.GenerationStep (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public static class Carving {
    }
    public static class Decoration {
    }
}
