// Stand-in for Minecraft's ChunkGenerator (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** Makes a chunk's terrain; the biome's features are placed by applyBiomeDecoration. */
public abstract class ChunkGenerator {
    /** A generator in data: its type's id under "type", the rest read by that type's codec. */
    public static final Codec<ChunkGenerator> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.CHUNK_GENERATOR.byNameCodec()
            .dispatch("type", ChunkGenerator::codec, c -> c));
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    protected abstract MapCodec<? extends ChunkGenerator> codec();
    public abstract void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step);
    public abstract void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk);
    public abstract void spawnOriginalMobs(WorldGenRegion level);
    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk);
    public abstract int getSeaLevel();
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random);

    public BiomeSource getBiomeSource() { return biomeSource; }

    /**
     * Places the features of the biome at the chunk's centre, step by step (the biome's own, then those neoforge:add_features
     * biome modifiers add to it), each from a seeded random.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Minecraft decorates with the features of every biome in the chunk's sections and places
        // the pieces of structures started there in each step; this stub uses only the biome at
        // sea level in the chunk's centre and places no structure pieces.
        BlockPos origin = new BlockPos(chunk.getPos().getMinBlockX(), level.getMinBuildHeight(), chunk.getPos().getMinBlockZ());
        var biome = level.getBiome(origin.offset(8, level.getSeaLevel() - level.getMinBuildHeight(), 8));
        List<List<Holder<PlacedFeature>>> steps = new ArrayList<>();
        for (var set : biome.value().getGenerationSettings().features()) steps.add(new ArrayList<>(set.stream().toList()));
        // NeoForge applies biome modifiers to the biomes beforehand; here only add_features
        // modifiers are merged in, at decoration time.
        for (var modifier : level.registryAccess().registry(NeoForgeRegistries.Keys.BIOME_MODIFIERS).map(r -> r.stream().toList()).orElse(List.of())) {
            if (!(modifier instanceof BiomeModifiers.AddFeaturesBiomeModifier add) || !add.biomes().contains(biome)) continue;
            while (steps.size() <= add.step().ordinal()) steps.add(new ArrayList<>());
            steps.get(add.step().ordinal()).addAll(add.features().stream().toList());
        }
        for (int step = 0; step < steps.size(); step++) {
            int index = 0;
            for (var holder : steps.get(step)) {
                PlacedFeature feature = holder.value();
                // Minecraft seeds each feature from WorldgenRandom's decoration and feature seeds;
                // this formula is the stub's own.
                RandomSource random = RandomSource.create(level.getSeed() ^ chunk.getPos().toLong() * 341873128712L ^ (long) step << 20 ^ index++);
                feature.place(level, this, random, origin);
            }
        }
    }

    /**
     * The structures that start in this chunk: for each structure set whose placement picks the chunk, the first of
     * its structures that finds a valid point (its biome check included) and lays out pieces.
     */
    public List<StructureStart> findStructureStarts(RegistryAccess registryAccess, ChunkGeneratorStructureState state, ChunkPos pos, LevelHeightAccessor height) {
        List<StructureStart> starts = new ArrayList<>();
        for (StructureSet set : registryAccess.registry(Registries.STRUCTURE_SET).map(r -> r.stream().toList()).orElse(List.of())) {
            if (!set.placement().isStructureChunk(state, pos.x, pos.z)) continue;
            // Minecraft tries a set's structures in weighted random order; here they are tried in
            // list order.
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                Structure structure = entry.structure().value();
                // No template manager is passed (null), where Minecraft passes the level's.
                Structure.GenerationContext context = new Structure.GenerationContext(registryAccess, this, biomeSource, state.randomState(), null,
                        state.getLevelSeed(), pos, height, structure.biomes()::contains);
                Optional<StructurePiecesBuilder> pieces = structure.findValidGenerationPoint(context).map(Structure.GenerationStub::getPiecesBuilder);
                if (pieces.isPresent() && !pieces.get().isEmpty()) {
                    starts.add(new StructureStart(structure, pos, 0, pieces.get().build()));
                    break;
                }
            }
        }
        return starts;
    }

    /** Structures start through findStructureStarts, which the level calls as its chunks load. */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templates) {}
}
