/*
 * Each call may build an algae ring and may hang a mist ring, both at the centre of the origin's
 * chunk. A ring is only allowed in one seed-chosen chunk per 8x8-chunk region, and then only after
 * a scaled roll. The hoop has its own roll and a random height between hoopMin and hoopMax. Both
 * rolls are scaled by frequencies read from ModConfig, and the result is true if either build
 * reports success.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class SeaGatesFeature extends Feature<SeaGatesFeature.Config> {

    public record Config(int ringChance, int hoopChance, int hoopMin, int hoopMax) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 100000).fieldOf("ring_chance").forGetter(Config::ringChance),
                Codec.intRange(1, 100000).fieldOf("hoop_chance").forGetter(Config::hoopChance),
                Codec.INT.fieldOf("hoop_min").forGetter(Config::hoopMin),
                Codec.INT.fieldOf("hoop_max").forGetter(Config::hoopMax)
        ).apply(instance, Config::new));
    }

    public SeaGatesFeature(Codec<Config> codec) {
        super(codec);
    }

    private static final int REGION = 8;

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config config = context.config();
        BlockPos origin = context.origin();
        // Clearing the low four bits gives the chunk's minimum block, and adding 8 gives its
        // centre. Example: x of -5 becomes -16 + 8 = -8.
        int x = (origin.getX() & ~0xF) + 8;
        int z = (origin.getZ() & ~0xF) + 8;
        boolean placed = false;

        if (ringChunk(level.getSeed(), x >> 4, z >> 4)
                && roll(random, Math.max(1, config.ringChance() * 4 / 192),
                ModConfig.seaGateFrequency())) {
            BlockPos surface = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            // Icy rings are chosen by the biome of the block just under the surface.
            boolean frozen = level.getBiome(surface.below()).is(ModTags.Biomes.ICY_RINGS);
            placed = AlgaeRingFeature.build(level, surface, random, frozen) != null;
        }

        if (roll(random, config.hoopChance(), ModConfig.airGateFrequency())) {
            // The depth is uniform between hoopMin and hoopMax inclusive and is used as the y
            // value. If hoopMax is below hoopMin, the bound is clamped to 1 and the result is
            // always hoopMin.
            int depth = config.hoopMin() + random.nextInt(Math.max(1, config.hoopMax() - config.hoopMin() + 1));
            Direction.Axis axis = random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z;
            placed |= MistRingFeature.hang(level, new BlockPos(x, depth, z), axis);
        }
        return placed;
    }

    // Picks one seed-dependent chunk in each REGION x REGION chunk region
    private static boolean ringChunk(long seed, int cx, int cz) {
        // floorDiv and floorMod keep negative chunks in the right region, so chunk -1 is in region
        // -1 at offset 7.
        int rx = Math.floorDiv(cx, REGION);
        int rz = Math.floorDiv(cz, REGION);
        long h = seed ^ (rx * 0x9E3779B97F4A7C15L) ^ (rz * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = h ^ (h >>> 29);
        // Bits 0 to 1 and 2 to 3 of the mixed hash pick offsets 2 to 5, so the chosen chunk is
        // always at least two chunks from each edge of its region.
        return Math.floorMod(cx, REGION) == 2 + (int) (h & 3L)
                && Math.floorMod(cz, REGION) == 2 + (int) ((h >>> 2) & 3L);
    }

    private static boolean roll(RandomSource random, int chance, double frequency) {
        // A frequency of exactly 1.0 keeps the plain 1-in-chance integer roll. Any other positive
        // frequency becomes a probability of frequency over chance, capped at 1. Example: a chance
        // of 20 with a frequency of 2 gives 0.1. Zero or a negative frequency turns the roll off.
        if (frequency == 1.0) {
            return random.nextInt(chance) == 0;
        }
        if (frequency <= 0) {
            return false;
        }
        return random.nextDouble() < Math.min(1.0, frequency / chance);
    }
}
