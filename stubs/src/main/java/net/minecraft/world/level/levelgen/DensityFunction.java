// Stand-in for net.minecraft.world.level.levelgen.DensityFunction (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    public static class NoiseHolder {
    }
    public static class SimpleFunction {
    }
    public static class SinglePointContext {
    }
    public static class Visitor {
    }
}
