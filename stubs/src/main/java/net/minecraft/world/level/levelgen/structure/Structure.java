// Stand-in for Minecraft's Structure (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import net.minecraft.core.QuartPos;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Unlike Minecraft's class, there is no generate method here that builds a StructureStart from a
 * stub's pieces.
 */
public abstract class Structure {
    /** A structure file: its type's id under "type", the rest read by that type's codec. */
    public static final Codec<Structure> DIRECT_CODEC = Codec.lazyInitialized(() -> net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_TYPE.byNameCodec()
            .dispatch("type", Structure::type, StructureType::codec));
    public static final Codec<Holder<Structure>> CODEC = net.minecraft.resources.RegistryFileCodec.create(Registries.STRUCTURE, DIRECT_CODEC);
    protected final StructureSettings settings;

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(settingsCodec(i)).apply(i, factory));
    }

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public HolderSet<Biome> biomes() { return settings.biomes; }
    public GenerationStep.Decoration step() { return settings.step; }
    public TerrainAdjustment terrainAdaptation() { return settings.terrainAdaptation; }

    public BoundingBox adjustBoundingBox(BoundingBox box) {
        return terrainAdaptation() != TerrainAdjustment.NONE ? box.inflatedBy(12) : box;
    }

    /** The point the structure would start at, kept only when the biome there is one the structure accepts. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> context.validBiome().test(context.chunkGenerator().getBiomeSource().getNoiseBiome(
                QuartPos.fromBlock(stub.position().getX()), QuartPos.fromBlock(stub.position().getY()), QuartPos.fromBlock(stub.position().getZ()),
                context.randomState().sampler())));
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {
        /**
         * The settings here carry no spawn overrides. A "spawn_overrides" entry in data is not
         * read, while Minecraft reads and keeps it.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(StructureSettings::biomes),
                GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(StructureSettings::step),
                TerrainAdjustment.CODEC.optionalFieldOf("terrain_adaptation", TerrainAdjustment.NONE).forGetter(StructureSettings::terrainAdaptation)
        ).apply(i, StructureSettings::new));
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, WorldgenRandom random, long seed,
            ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
            this(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager, makeRandom(seed, chunkPos),
                    seed, chunkPos, heightAccessor, validBiome);
        }

        private static WorldgenRandom makeRandom(long seed, ChunkPos chunkPos) {
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureSeed(seed, chunkPos.x, chunkPos.z);
            return random;
        }
    }

    public record GenerationStub(BlockPos position, Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> generator) {
        public GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
            this(position, Either.left(generator));
        }

        public StructurePiecesBuilder getPiecesBuilder() {
            return generator.map(build -> {
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                build.accept(builder);
                return builder;
            }, builder -> builder);
        }
    }
}
