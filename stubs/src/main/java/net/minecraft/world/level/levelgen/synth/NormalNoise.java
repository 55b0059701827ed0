// Stand-in for net.minecraft.world.level.levelgen.synth.NormalNoise (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.synth;

public class NormalNoise {
    public static class NoiseParameters {
    }
}
