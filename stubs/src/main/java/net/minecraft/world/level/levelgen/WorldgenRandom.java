// Stand-in for Minecraft's WorldgenRandom (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends LegacyRandomSource {
    private final RandomSource randomSource;

    public WorldgenRandom(RandomSource randomSource) {
        super(0L);
        this.randomSource = randomSource;
    }

    @Override public int next(int bits) {
        return randomSource instanceof LegacyRandomSource legacy ? legacy.next(bits) : (int) (randomSource.nextLong() >>> 64 - bits);
    }

    @Override public void setSeed(long seed) {
        if (randomSource != null) randomSource.setSeed(seed);
    }

    public void setLargeFeatureSeed(long levelSeed, int chunkX, int chunkZ) {
        setSeed(levelSeed);
        long a = nextLong();
        long b = nextLong();
        setSeed(chunkX * a ^ chunkZ * b ^ levelSeed);
    }

    /** Seeds from the region (or chunk) coordinates and a salt, as structure placements draw. */
    public void setLargeFeatureWithSalt(long levelSeed, int regionX, int regionZ, int salt) {
        setSeed(regionX * 341873128712L + regionZ * 132897987541L + levelSeed + salt);
    }
}
