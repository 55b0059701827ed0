// Stand-in for Minecraft's UniformInt (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class UniformInt extends IntProvider {
    private final int minInclusive, maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) { this.minInclusive = minInclusive; this.maxInclusive = maxInclusive; }

    public static UniformInt of(int minInclusive, int maxInclusive) { return new UniformInt(minInclusive, maxInclusive); }

    @Override public int sample(RandomSource random) { return Mth.nextInt(random, minInclusive, maxInclusive); }
    @Override public int getMinValue() { return minInclusive; }
    @Override public int getMaxValue() { return maxInclusive; }
    @Override public String toString() { return "[" + minInclusive + "-" + maxInclusive + "]"; }
}
