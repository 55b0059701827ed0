package net.lorrotix.berksheeplesson.worldgen.biomes;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.worldgen.IslandSeaBiomeSource;
import net.lorrotix.berksheeplesson.worldgen.showcase.GridBiomeSource;
import net.lorrotix.berksheeplesson.worldgen.showcase.ShowcaseGrid;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public final class IslandHearts {
    private IslandHearts() { }

    /**
     * The island centre for a position, as given by the grid or island-sea biome source; null for
     * any other biome source.
     */
    @Nullable
    public static BlockPos heartOf(FeaturePlaceContext<?> context, int x, int z) {
        BiomeSource source =
                context.chunkGenerator().getBiomeSource();
        if (source instanceof GridBiomeSource grid) {
            ShowcaseGrid layout = grid.grid();
            // y is always 0 here.
            return new BlockPos(layout.column(x) * layout.cellSize(), 0,
                    layout.column(z) * layout.cellSize());
        }
        if (source instanceof IslandSeaBiomeSource islands) {
            // The island-sea source is asked with the level's noise sampler.
            return islands.heartOf(x, z, context.level().getLevel().getChunkSource()
                    .randomState().sampler());
        }
        return null;
    }

    /**
     * A deterministic value in [0, 1) hashed from a position and a salt.
     */
    public static double roll(BlockPos pos, int salt) {
        // Depends only on position and salt, not the world seed, so the same pair gives the same
        // value in every world.
        long h = pos.asLong() * -7046029254386353131L + salt * -2960836687051489901L;
        h = (h ^ (h >>> 33)) * -49064778989728563L;
        h = (h ^ (h >>> 33)) * -4265267296055464877L;
        h ^= h >>> 33;
        // The top 53 bits are scaled by 2^-53, so the result is at most 1 - 2^-53 and never 1.
        return (h >>> 11) * (1.0 / (1L << 53));
    }
}
