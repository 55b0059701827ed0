// Stand-in for Minecraft's FlatLevelSource (1.21.1 API): the flat world's generator.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** Every column the same: the settings' layers stacked up from the bottom of the world, in its one biome. No carvers or mobs. */
public class FlatLevelSource extends ChunkGenerator {
    public static final MapCodec<FlatLevelSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            FlatLevelGeneratorSettings.CODEC.fieldOf("settings").forGetter(FlatLevelSource::settings)).apply(i, FlatLevelSource::new));
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.biome()));
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() { return settings; }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    /**
     * This only places the layers' blocks, whereas the game also updates the chunk's ocean-floor
     * and world-surface worldgen heightmaps for each block it sets.
     */
    @Override public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int y = chunk.getMinBuildHeight(), maxY = y + chunk.getHeight();
        for (FlatLevelGeneratorSettings.Layer layer : settings.layers()) {
            for (int n = 0; n < layer.height() && y < maxY; n++, y++) {
                for (int dx = 0; dx < 16; dx++)
                    for (int dz = 0; dz < 16; dz++)
                        chunk.setBlockState(pos.set(chunk.getPos().getMinBlockX() + dx, y, chunk.getPos().getMinBlockZ() + dz), layer.block().defaultBlockState(), false);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /** The y above the highest layer the heightmap type counts. */
    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        int y = height.getMinBuildHeight(), top = y;
        for (FlatLevelGeneratorSettings.Layer layer : settings.layers()) {
            y += layer.height();
            if (layer.height() > 0 && type.isOpaque().test(layer.block().defaultBlockState())) top = y;
        }
        return Math.min(top, height.getMaxBuildHeight());
    }

    // A flat world has no sea: its level lies just above the bottom of the world.
    @Override public int getSeaLevel() { return -63; }

    @Override public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {}

    @Override public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {}

    @Override public void spawnOriginalMobs(WorldGenRegion level) {}
}
