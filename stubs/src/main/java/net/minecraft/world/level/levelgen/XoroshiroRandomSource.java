// Stand-in for Minecraft's XoroshiroRandomSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;
    private double nextGaussian;
    private boolean haveNextGaussian;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((lo | hi) == 0L) { this.lo = -7046029254386353131L; this.hi = 7640891576956012809L; }
    }

    private static long mix(long z) {
        z = (z ^ z >>> 30) * -4658895280553007687L;
        z = (z ^ z >>> 27) * -7723592293110705685L;
        return z ^ z >>> 31;
    }

    public RandomSource fork() { return new XoroshiroRandomSource(nextLong(), nextLong()); }

    public void setSeed(long seed) {
        long l = seed ^ 0x6A09E667F3BCC909L;
        long h = l + -7046029254386353131L;
        this.lo = mix(l);
        this.hi = mix(h);
        if ((lo | hi) == 0L) { this.lo = -7046029254386353131L; this.hi = 7640891576956012809L; }
        this.haveNextGaussian = false;
    }

    public long nextLong() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ s1 << 21;
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    public int nextInt() { return (int) nextLong(); }

    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        long r = Integer.toUnsignedLong(nextInt());
        long m = r * bound;
        long low = m & 0xFFFFFFFFL;
        if (low < bound) {
            int t = Integer.remainderUnsigned(~bound + 1, bound);
            while (low < t) {
                r = Integer.toUnsignedLong(nextInt());
                m = r * bound;
                low = m & 0xFFFFFFFFL;
            }
        }
        return (int) (m >> 32);
    }

    public boolean nextBoolean() { return (nextLong() & 1L) != 0L; }
    public float nextFloat() { return (nextLong() >>> 40) * 5.9604645E-8F; }
    public double nextDouble() { return (nextLong() >>> 11) * 1.110223E-16F; }

    public double nextGaussian() {
        if (haveNextGaussian) {
            haveNextGaussian = false;
            return nextGaussian;
        }
        double a, b, s;
        do {
            a = 2.0 * nextDouble() - 1.0;
            b = 2.0 * nextDouble() - 1.0;
            s = a * a + b * b;
        } while (s >= 1.0 || s == 0.0);
        double m = Math.sqrt(-2.0 * Math.log(s) / s);
        nextGaussian = b * m;
        haveNextGaussian = true;
        return a * m;
    }
}
