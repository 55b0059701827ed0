// Stand-in for net.minecraft.world.level.biome.Climate (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

public class Climate {
    public static class ParameterList<T> {
    }
    public static class ParameterPoint {
    }
    public static class Sampler {
    }
    public static class TargetPoint {
    }
}
