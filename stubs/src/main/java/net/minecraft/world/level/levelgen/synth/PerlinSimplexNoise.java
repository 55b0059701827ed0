// Stand-in for Minecraft's PerlinSimplexNoise (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;
import net.minecraft.util.RandomSource;

public class PerlinSimplexNoise {
    private final SimplexNoise[] levels;
    private final double highestFreqInputFactor;
    private final double highestFreqValueFactor;

    public PerlinSimplexNoise(RandomSource random, List<Integer> octaves) {
        // An empty octave list here yields one null level and getValue returns 0, where Minecraft
        // throws. Every level is also drawn straight from random in order, so the values will not
        // match the game's.
        int low = -octaves.stream().min(Integer::compare).orElse(0);
        int high = octaves.stream().max(Integer::compare).orElse(0);
        int total = low + high + 1;
        levels = new SimplexNoise[total];
        for (int i = 0; i < total; i++) levels[i] = octaves.contains(high - i) ? new SimplexNoise(random) : null;
        highestFreqInputFactor = Math.pow(2.0, high);
        highestFreqValueFactor = 1.0 / (Math.pow(2.0, total) - 1.0);
    }

    public double getValue(double x, double y, boolean useOrigin) {
        double total = 0.0;
        double in = highestFreqInputFactor;
        double val = highestFreqValueFactor;
        for (SimplexNoise level : levels) {
            if (level != null) total += level.getValue(x * in + (useOrigin ? level.xo : 0.0), y * in + (useOrigin ? level.yo : 0.0)) * val;
            in /= 2.0;
            val *= 2.0;
        }
        return total;
    }
}
