// Stand-in for Minecraft's NoiseBasedChunkGenerator (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.MapCodec;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Terrain from the climate's continentalness: ground of the settings' default block up to a height that rises
 * inland and sinks under the sea, the default fluid above it up to sea level; ground above the sea is topped with
 * grass over three of dirt (the settings' surface rules are not read). No carvers or mobs.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)).apply(i, NoiseBasedChunkGenerator::new));
    private final Holder<NoiseGeneratorSettings> settings;
    private static final BlockState GRASS = net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState DIRT = net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    /**
     * Unlike the game, which samples the noise router's three-dimensional density, height here is
     * linear in continentalness alone and ignores y; with a sea level of 63, c = 0.39 gives 63 +
     * round(0.5 * 40) = 83 and c = -0.61 gives 43.
     */
    private int groundHeight(int x, int z, RandomState random) {
        double c = random.sampler().continentalness().compute(new DensityFunction.SinglePointContext(x, 0, z));
        // The coast lies where the game's does, at a continentalness of -0.11.
        return getSeaLevel() + (int) Math.round((c + 0.11) * 40.0);
    }

    @Override public int getSeaLevel() { return settings.value().seaLevel(); }

    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        int ground = Math.max(height.getMinBuildHeight(), Math.min(height.getMaxBuildHeight() - 1, groundHeight(x, z, random)));
        boolean fluidCounts = type == Heightmap.Types.WORLD_SURFACE_WG || type == Heightmap.Types.WORLD_SURFACE
                || type == Heightmap.Types.MOTION_BLOCKING || type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        return (fluidCounts ? Math.max(ground, getSeaLevel()) : ground) + 1;
    }

    @Override public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
        BlockState ground = settings.value().defaultBlock();
        BlockState fluid = settings.value().defaultFluid();
        int minY = chunk.getMinBuildHeight();
        int maxY = minY + chunk.getHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = chunk.getPos().getMinBlockX() + dx, z = chunk.getPos().getMinBlockZ() + dz;
                int top = Math.min(maxY - 1, groundHeight(x, z, random));
                for (int y = minY; y <= top; y++) {
                    boolean surface = top >= getSeaLevel() && y > top - 4;
                    chunk.setBlockState(pos.set(x, y, z), !surface ? ground : y == top ? GRASS : DIRT, false);
                }
                for (int y = top + 1; y < Math.min(maxY, getSeaLevel()); y++) chunk.setBlockState(pos.set(x, y, z), fluid, false);
            }
        }
        // The future is already complete and the fill runs on the calling thread, whereas the
        // game's generator fills the chunk asynchronously.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {}

    @Override public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {}

    @Override public void spawnOriginalMobs(WorldGenRegion level) {}
}
