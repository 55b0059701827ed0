package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * Scatters flattened balls of a block along the seam between the {@code inside} and {@code against}
 * biomes, above sea level and only over water.
 *
 * <p>The seam is found by sampling the biomes on a quart grid around the chunk; ball centres are taken
 * from a jittered cell grid and kept when they lie close to the seam on the {@code inside} side.
 */
public class HelheimWallFeature extends Feature<HelheimWallFeature.Config> {

    /**
     * min_height and max_height are halved into the ball radius range, so the allowed 1..64 gives
     * radii from 0.5 to 32 blocks.
     */
    public record Config(Block block, int min, int max, float thickness, TagKey<Biome> inside,
                         TagKey<Biome> against) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(Config::block),
                Codec.intRange(1, 64).fieldOf("min_height").forGetter(Config::min),
                Codec.intRange(1, 64).fieldOf("max_height").forGetter(Config::max),
                Codec.floatRange(1.0f, 8.0f).fieldOf("thickness").forGetter(Config::thickness),
                TagKey.codec(Registries.BIOME).fieldOf("inside").forGetter(Config::inside),
                TagKey.codec(Registries.BIOME).fieldOf("against").forGetter(Config::against)
        ).apply(instance, Config::new));
    }

    private record Ball(double x, double y, double z, double r) {
    }

    // Size of the jittered cells that each may hold one seam point.
    private static final int CELL = 6;
    // Allowed deviation from INSET, per unit of the configured thickness.
    private static final double NEAR = 0.4;
    // Target signed distance of a ball centre from the seam.
    private static final double INSET = 1.0;
    private static final int BALLS = 8;
    private static final int BIOMES = 20;

    public HelheimWallFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.level();
        Config cfg = ctx.config();
        ChunkPos chunk = new ChunkPos(ctx.origin());
        int sea = ctx.chunkGenerator().getSeaLevel();
        long seed = level.getSeed();

        // A ball and its stacked ball reach up to 1.25 r from the cell point (offset r/2 plus 0.75 r).
        int reach = Mth.ceil(cfg.max() / 2.0 * 1.25);
        // The margin covers the cell reach, a cell, the farthest quart that can decide a kept cell
        // and half a quart.
        int margin = reach + CELL + Mth.ceil(8.0 + 2 * (INSET + NEAR * cfg.thickness())) + 2;
        // Quart-resolution biome grid covering the chunk plus that margin.
        int q0x = (chunk.getMinBlockX() - margin) >> 2;
        int q0z = (chunk.getMinBlockZ() - margin) >> 2;
        // The quart range is inclusive, hence the +1. With a 20-block margin, a chunk spanning blocks
        // 0..15 gives q0x = -20 >> 2 = -5 and 35 >> 2 = 8, so nx = 14.
        int nx = ((chunk.getMaxBlockX() + margin) >> 2) - q0x + 1;
        int nz = ((chunk.getMaxBlockZ() + margin) >> 2) - q0z + 1;

        // Row-major by i * nz + j. 0 is neither tag, 1 is inside and 2 is against; a biome in both
        // tags counts as inside.
        byte[] kind = new byte[nx * nz];
        boolean in = false;
        boolean out = false;
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < nz; j++) {
                // Only the single quart layer at sea level is sampled, so biomes above or below it
                // never form a seam.
                Holder<Biome> b = level.getUncachedNoiseBiome(q0x + i, sea >> 2, q0z + j);
                byte k = b.is(cfg.inside()) ? (byte) 1 : b.is(cfg.against()) ? (byte) 2 : (byte) 0;
                kind[i * nz + j] = k;
                in |= k == 1;
                out |= k == 2;
            }
        }
        // Without both kinds there is no seam, and signedDistance would return NaN for every cell
        // anyway.
        if (!in || !out) {
            return false;
        }

        List<Ball> balls = new ArrayList<>();
        double lo = cfg.min() / 2.0;
        double hi = cfg.max() / 2.0;
        // Cells reach far enough past the chunk that balls centred next door still cut into it.
        // floorDiv keeps negative coordinates in the right cell, and rolls depend only on the
        // world cell, so neighbouring chunks rebuild the same balls.
        int c0x = Math.floorDiv(chunk.getMinBlockX() - reach, CELL);
        int c1x = Math.floorDiv(chunk.getMaxBlockX() + reach, CELL);
        int c0z = Math.floorDiv(chunk.getMinBlockZ() - reach, CELL);
        int c1z = Math.floorDiv(chunk.getMaxBlockZ() + reach, CELL);
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                // Each salt gives an independent roll for the same cell.
                double x = cx * CELL + roll(seed, cx, cz, 1) * CELL;
                double z = cz * CELL + roll(seed, cx, cz, 2) * CELL;

                double d = signedDistance(kind, q0x, q0z, nx, nz, x, z);
                // A positive distance means the inside side. With thickness 2.5, the band is 1.0 ±
                // 1.0, so distances from 0 to 2 pass.
                if (Double.isNaN(d) || Math.abs(d - INSET) > NEAR * cfg.thickness()) {
                    continue;
                }
                // The radius is uniform in [lo, hi).
                double r = lo + (hi - lo) * roll(seed, cx, cz, 3);

                // Keeps the top of the flattened ball at least min_height above sea level.
                double py = sea + Math.max(r * (0.35 + 0.3 * roll(seed, cx, cz, 4)), cfg.min() - 0.85 * r);
                // Example: with min 4 and r 3, py is at least sea + 1.45, so the top at py + 2.55
                // reaches at least sea + 4.
                balls.add(new Ball(x, py, z, r));

                // Half of the cells stack a smaller ball on top of the first.
                if (roll(seed, cx, cz, 5) < 0.5) {
                    // The inner ball is 55 to 75% of r, shifted up to r/2 sideways and raised by
                    // 0.75 r.
                    double inner = r * (0.55 + 0.2 * roll(seed, cx, cz, 6));
                    balls.add(new Ball(x + (roll(seed, cx, cz, 7) - 0.5) * r,
                            py + r * 0.75,
                            z + (roll(seed, cx, cz, 8) - 0.5) * r,
                            inner));
                }
            }
        }

        if (balls.isEmpty()) {
            return false;
        }

        // Only columns inside this chunk with water just below sea level are filled.
        boolean placed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Ball b : balls) {
            // Clamped to this chunk, because each neighbour places its own slice of the same ball.
            // Nothing is placed below sea level.
            int x0 = Math.max(chunk.getMinBlockX(), Mth.floor(b.x - b.r));
            int x1 = Math.min(chunk.getMaxBlockX(), Mth.floor(b.x + b.r));
            int z0 = Math.max(chunk.getMinBlockZ(), Mth.floor(b.z - b.r));
            int z1 = Math.min(chunk.getMaxBlockZ(), Mth.floor(b.z + b.r));
            int y0 = Math.max(sea, Mth.floor(b.y - b.r));
            int y1 = Mth.floor(b.y + b.r);
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    // The water test is made once per column, at the block just below sea level.
                    if (!level.getFluidState(pos.set(x, sea - 1, z)).is(Fluids.WATER)) {
                        continue;
                    }
                    for (int y = y0; y <= y1; y++) {
                        // An oblate spheroid: wider than it stands.
                        double ex = (x + 0.5 - b.x) / b.r;
                        // The vertical semi-axis is 0.85 r, so the ball stands lower than it is
                        // wide.
                        double ey = (y + 0.5 - b.y) / (b.r * 0.85);
                        double ez = (z + 0.5 - b.z) / b.r;
                        if (ex * ex + ey * ey + ez * ez > 1.0) {
                            continue;
                        }
                        pos.set(x, y, z);
                        // Only air is replaced, so terrain and earlier balls are kept.
                        if (!level.getBlockState(pos).isAir()) {
                            continue;
                        }
                        // The position is made immutable because pos is reused for every block.
                        TrackPatchFeature.put(level, pos.immutable(), cfg.block(), ctx.random());
                        placed = true;
                    }
                }
            }
        }
        return placed;
    }

    /**
     * Half the difference between the distances to the nearest {@code against} and the nearest
     * {@code inside} quart centre, positive on the {@code inside} side. NaN when either kind is missing
     * or neither is within 8 blocks.
     */
    private static double signedDistance(byte[] kind, int q0x, int q0z, int nx, int nz, double x, double z) {
        double dIn = Double.MAX_VALUE;
        double dOut = Double.MAX_VALUE;
        // Every classified quart is scanned for each cell, so the cost grows with the grid area.
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < nz; j++) {
                byte k = kind[i * nz + j];
                if (k == 0) {
                    continue;
                }
                // The quart centre is its block origin plus 2.
                double d = Mth.length(x - ((q0x + i) * 4 + 2), z - ((q0z + j) * 4 + 2));
                if (k == 1) {
                    dIn = Math.min(dIn, d);
                } else {
                    dOut = Math.min(dOut, d);
                }
            }
        }
        if (dIn == Double.MAX_VALUE || dOut == Double.MAX_VALUE) {
            return Double.NaN;
        }
        // If both nearest quarts lie more than 8 blocks away, the point counts as off the seam.
        if (Math.min(dIn, dOut) > 8.0) {
            return Double.NaN; // nowhere near a seam
        }
        // Example: dIn 2 and dOut 6 give 2, two blocks into the inside side.
        return (dOut - dIn) / 2;
    }

    /** One independent uniform in [0, 1) per salt, derived from the seed and the cell. */
    private static double roll(long seed, int cx, int cz, int salt) {
        // The constants are long, so each product is taken in 64 bits before the xors.
        // Multiplication binds tighter than ^.
        long h = seed ^ cx * 0x9E3779B97F4A7C15L ^ cz * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
        // Shift-xor-multiply rounds spread every input bit over the result.
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC55L;
        h ^= h >>> 33;
        // The top 53 bits scaled by 2^-53 give a double in [0, 1).
        return (h >>> 11) * (1.0 / (1L << 53));
    }
}
