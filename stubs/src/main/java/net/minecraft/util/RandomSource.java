// Stand-in for Minecraft's RandomSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public interface RandomSource {
    static RandomSource create() { return create(ThreadLocalRandom.current().nextLong()); }
    static RandomSource create(long seed) { return new JavaRandomSource(seed); }

    RandomSource fork();
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }
    default double triangle(double center, double spread) { return center + spread * (nextDouble() - nextDouble()); }
}

/** A seedable generator over java.util.Random. */
final class JavaRandomSource implements RandomSource {
    /**
     * java.util.Random tolerates use from several threads, while the game's seeded
     * LegacyRandomSource throws on concurrent access.
     */
    private final Random random;

    JavaRandomSource(long seed) { random = new Random(seed); }

    @Override public RandomSource fork() { return new JavaRandomSource(random.nextLong()); }
    @Override public void setSeed(long seed) { random.setSeed(seed); }
    @Override public int nextInt() { return random.nextInt(); }
    @Override public int nextInt(int bound) { return random.nextInt(bound); }
    @Override public long nextLong() { return random.nextLong(); }
    @Override public boolean nextBoolean() { return random.nextBoolean(); }
    @Override public float nextFloat() { return random.nextFloat(); }
    @Override public double nextDouble() { return random.nextDouble(); }
    @Override public double nextGaussian() { return random.nextGaussian(); }
}
