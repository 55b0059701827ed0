package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Turns exposed water source blocks just below sea level into a sheet of ice in cracked-ice biomes.
 *
 * <p>The sheet is split into plates by a noise-warped Voronoi grid of size {@code plate}. Columns near
 * a border between two plates stay open as cracks of roughly {@code crack} blocks, and a fraction
 * {@code open} of whole plates stays open water.
 */
public class IceSheetFeature extends Feature<IceSheetFeature.Config> {

    /**
     * plate is the cell size in blocks, crack the gap threshold in blocks, and open the chance
     * that a whole plate stays water.
     */
    public record Config(BlockState ice, int plate, float crack, float open) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockState.CODEC.fieldOf("ice").forGetter(Config::ice),
                Codec.intRange(4, 64).fieldOf("plate").forGetter(Config::plate),
                Codec.floatRange(0.0f, 8.0f).fieldOf("crack").forGetter(Config::crack),
                Codec.floatRange(0.0f, 1.0f).fieldOf("open").forGetter(Config::open)
        ).apply(instance, Config::new));
    }

    // How far the plane is warped before the plate grid is laid over it.
    private static final double WANDER = 3.0;

    public IceSheetFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.level();
        Config cfg = ctx.config();
        // Only the layer just below sea level is frozen.
        int y = ctx.chunkGenerator().getSeaLevel() - 1;
        long seed = level.getSeed();
        // The noise is seeded from the world seed alone, so every chunk sees the same field and
        // plates line up across chunk borders.
        SimplexNoise noise = new SimplexNoise(new LegacyRandomSource(seed ^ 0x1CE54EE7L));

        ChunkPos chunk = new ChunkPos(ctx.origin());
        boolean placed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                pos.set(x, y, z);
                // Only source water with air directly above freezes. Flowing or covered water is
                // left as it is.
                if (!level.getBlockState(pos).is(Blocks.WATER)
                        || !level.getFluidState(pos).isSource()
                        || !level.getBlockState(pos.above()).isAir()) {
                    continue;
                }
                if (!level.getBiome(pos).is(ModTags.Biomes.CRACKED_ICE) || cracked(noise, seed, x, z, cfg)) {
                    continue;
                }
                level.setBlock(pos, cfg.ice(), Block.UPDATE_CLIENTS);
                placed = true;
            }
        }
        return placed;
    }

    /** Is this column a gap in the sheet, rather than ice left standing between two cracks. */
    private static boolean cracked(SimplexNoise noise, long seed, int x, int z, Config cfg) {
        // Warp the plane before the grid is laid over it.
        double px = x + WANDER * noise.getValue(x * 0.06, z * 0.06);
        // The offset inputs make the z warp independent of the x warp.
        double pz = z + WANDER * noise.getValue(x * 0.06 + 71.3, z * 0.06 - 33.1);

        int plate = cfg.plate();
        // Mth.floor keeps negative coordinates in the correct cell.
        int cellX = Mth.floor(px / plate);
        int cellZ = Mth.floor(pz / plate);

        // Nearest (F1) and second-nearest (F2) plate centres: a column is on a crack where the two are
        // nearly equidistant.
        double f1 = Double.MAX_VALUE;
        double f2 = Double.MAX_VALUE;
        long winner = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long h = cellHash(seed, cellX + dx, cellZ + dz);
                // Centres stay within the middle 80% of their cell.
                double sx = (cellX + dx + 0.1 + 0.8 * unit(h)) * plate;
                double sz = (cellZ + dz + 0.1 + 0.8 * unit(h >>> 24)) * plate;
                double d = Math.sqrt(Mth.square(px - sx) + Mth.square(pz - sz));
                // When a new nearest centre is found, the old nearest becomes the second.
                if (d < f1) {
                    f2 = f1;
                    f1 = d;
                    winner = h;
                } else if (d < f2) {
                    f2 = d;
                }
            }
        }
        // Whole plates stay open with chance open.
        if (unit(winner >>> 40) < cfg.open()) {
            return true;
        }
        // Crack width varies with low-frequency noise.
        double brittle = cfg.crack() * (1.0 + 0.5 * noise.getValue(x * 0.02 + 500.0, z * 0.02 + 500.0));
        return (f2 - f1) < brittle;
    }

    private static long cellHash(long seed, int cellX, int cellZ) {
        long h = seed ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC55L;
        return h ^ (h >>> 33);
    }

    private static double unit(long h) {
        // The low 24 bits divided by 2^24 give a value in [0, 1).
        return (h & 0xFFFFFFL) / (double) (1 << 24);
    }
}
