/*
 * Noise chunk generator for the showcase world that checks its grid biome source before each
 * overridden stage and does nothing for chunks whose centre lies in no grid cell. The skipped
 * stages are terrain fill, surface building, carvers, feature decoration, structure starts and
 * initial mob spawning. Other chunks run them unchanged, so void squares stay empty while the
 * cells get ordinary terrain for their biomes.
 */
package net.lorrotix.berksheeplesson.worldgen.showcase;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A noise generator that skips every generation stage for chunks in the grid's void
 * squares, leaving them empty.
 */
public class ShowcaseChunkGenerator extends NoiseBasedChunkGenerator {
	/**
	 * biome_source is read with the grid source's own codec, so only a GridBiomeSource is accepted
	 * there.
	 */
	public static final MapCodec<ShowcaseChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
					GridBiomeSource.CODEC.codec().fieldOf("biome_source").forGetter(generator -> generator.grid),
					NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings))
			.apply(instance, ShowcaseChunkGenerator::new));

	/**
	 * The same object passed to super as the biome source, kept with its concrete type so the void
	 * test can be called.
	 */
	private final GridBiomeSource grid;

	public ShowcaseChunkGenerator(GridBiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
		super(biomeSource, settings);
		this.grid = biomeSource;
	}

	public GridBiomeSource grid() {
		return this.grid;
	}

	@Override
	protected MapCodec<? extends ChunkGenerator> codec() {
		return CODEC;
	}

	private boolean empty(ChunkAccess chunk) {
		// isVoid tests only the chunk's centre block, so a chunk is either skipped as a whole or
		// generated as a whole.
		return this.grid.isVoid(chunk.getPos().x, chunk.getPos().z);
	}

	@Override
	public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
		// Returning an already completed future with the chunk untouched leaves it without terrain
		// for the later stages.
		return this.empty(chunk) ? CompletableFuture.completedFuture(chunk) : super.fillFromNoise(blender, random, structureManager, chunk);
	}

	@Override
	public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
		if (!this.empty(chunk)) {
			super.buildSurface(level, structureManager, random, chunk);
		}
	}

	@Override
	public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
		if (!this.empty(chunk)) {
			super.applyCarvers(level, seed, random, biomeManager, structureManager, chunk, step);
		}
	}

	@Override
	public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
		if (!this.empty(chunk)) {
			super.applyBiomeDecoration(level, chunk, structureManager);
		}
	}

	@Override
	public void spawnOriginalMobs(WorldGenRegion level) {
		// The region's centre is a chunk position, so its x and z are chunk coordinates, the same
		// units isVoid takes.
		if (!this.grid.isVoid(level.getCenter().x, level.getCenter().z)) {
			super.spawnOriginalMobs(level);
		}
	}

	@Override
	public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager structureTemplateManager) {
		// Void chunks record no structure starts, so no structure begins there.
		if (!this.empty(chunk)) {
			super.createStructures(registryAccess, structureState, structureManager, chunk, structureTemplateManager);
		}
	}
}
