// Stand-in for Minecraft's MinecraftServer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import com.mojang.serialization.MapCodec;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

// Plain: one overworld kept in memory (a one-biome generator that makes no terrain: chunks start as air), its players,
// commands and tick count.
// Console feedback is kept in consoleMessages() and printed by whoever drives the server.
public class MinecraftServer implements CommandSource {
    private static final DimensionType OVERWORLD_TYPE = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, -64, 384, 384, 0.0F);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Path serverDirectory;
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private final RecipeManager recipeManager;
    private final List<Component> consoleMessages = new ArrayList<>();
    private final List<Runnable> tickTasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        try {
            this.serverDirectory = Files.createTempDirectory("berksheep-server");
            Files.createDirectories(serverDirectory.resolve("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.registryAccess = serverRegistries();
        this.recipeManager = new RecipeManager(registryAccess);
        LevelStem stem = registryAccess.registryOrThrow(Registries.LEVEL_STEM).get(ResourceLocation.withDefaultNamespace("overworld"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, OVERWORLD_TYPE, stem.generator(),
                RandomState.create(NO_NOISES, 0L), 0L));
    }

    // The game's fixed registries plus the data-driven ones this stand-in fills itself: the vanilla damage types, and an
    // empty loot table registry (no data pack is read here).
    private static RegistryAccess.Frozen serverRegistries() {
        List<Registry<?>> all = new ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) all.add(r);
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        damageType(damageTypes, DamageTypes.IN_FIRE, "inFire", 0.1F, DamageEffects.BURNING);
        damageType(damageTypes, DamageTypes.LIGHTNING_BOLT, "lightningBolt", 0.1F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.HOT_FLOOR, "hotFloor", 0.1F, DamageEffects.BURNING);
        damageType(damageTypes, DamageTypes.DROWN, "drown", 0.0F, DamageEffects.DROWNING);
        damageType(damageTypes, DamageTypes.FALL, "fall", 0.0F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.GENERIC, "generic", 0.0F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.MAGIC, "magic", 0.0F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.WITHER, "wither", 0.0F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.FREEZE, "freeze", 0.0F, DamageEffects.FREEZING);
        damageType(damageTypes, DamageTypes.MOB_ATTACK, "mob", 0.1F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.PLAYER_ATTACK, "player", 0.1F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.FIREBALL, "fireball", 0.1F, DamageEffects.BURNING);
        damageType(damageTypes, DamageTypes.UNATTRIBUTED_FIREBALL, "onFire", 0.1F, DamageEffects.BURNING);
        damageType(damageTypes, DamageTypes.INDIRECT_MAGIC, "indirectMagic", 0.0F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.EXPLOSION, "explosion", 0.1F, DamageEffects.HURT);
        damageType(damageTypes, DamageTypes.PLAYER_EXPLOSION, "explosion.player", 0.1F, DamageEffects.HURT);
        // The vanilla data pack's damage-type tags that the mod reads.
        damageTypes.bindTags(Map.of(
                net.minecraft.tags.DamageTypeTags.IS_EXPLOSION, List.of(damageTypes.getHolderOrThrow(DamageTypes.EXPLOSION), damageTypes.getHolderOrThrow(DamageTypes.PLAYER_EXPLOSION)),
                net.minecraft.tags.DamageTypeTags.IS_FIRE, List.of(damageTypes.getHolderOrThrow(DamageTypes.IN_FIRE), damageTypes.getHolderOrThrow(DamageTypes.HOT_FLOOR),
                        damageTypes.getHolderOrThrow(DamageTypes.FIREBALL), damageTypes.getHolderOrThrow(DamageTypes.UNATTRIBUTED_FIREBALL)),
                net.minecraft.tags.DamageTypeTags.IS_LIGHTNING, List.of(damageTypes.getHolderOrThrow(DamageTypes.LIGHTNING_BOLT))));
        all.add(damageTypes);
        // The vanilla data pack's block tags that the mod reads.
        BuiltInRegistries.BLOCK.bindTags(Map.of(net.minecraft.tags.BlockTags.FIRE, List.of(BuiltInRegistries.BLOCK.wrapAsHolder(net.minecraft.world.level.block.Blocks.FIRE))));
        all.add(new MappedRegistry<LootTable>(Registries.LOOT_TABLE));
        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        Holder<DimensionType> overworldType = dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("overworld")), OVERWORLD_TYPE);
        all.add(dimensionTypes);
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Holder<Biome> plains = biomes.register(Biomes.PLAINS, new Biome(true, 0.8F,
                new BiomeSpecialEffects(12638463, 4159204, BiomeSpecialEffects.GrassColorModifier.NONE), new BiomeGenerationSettings(List.of()),
                new MobSpawnSettings(Map.of())));
        all.add(biomes);
        stems.register(ResourceKey.create(Registries.LEVEL_STEM, ResourceLocation.withDefaultNamespace("overworld")),
                new LevelStem(overworldType, new EmptyGenerator(new SingleBiomeSource(plains))));
        all.add(stems);
        return new RegistryAccess.ImmutableRegistryAccess(all).freeze();
    }
    private static void damageType(MappedRegistry<DamageType> registry, ResourceKey<DamageType> key, String msgId, float exhaustion, DamageEffects effects) {
        registry.register(key, new DamageType(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, effects, DeathMessageType.DEFAULT));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public net.minecraft.world.level.storage.WorldData getWorldData() { return overworld()::getGameRules; }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Path getServerDirectory() { return serverDirectory; }
    public Path getWorldPath(LevelResource resource) { return serverDirectory.resolve("world").resolve(resource.getId()).normalize(); }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return new ReloadableServerRegistries.Holder(registryAccess); }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    @Nullable public GameProfileCache getProfileCache() { return profileCache; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Commands getCommands() { return commands; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public PotionBrewing potionBrewing() { return potionBrewing; }
    public int getTickCount() { return tickCount; }
    public boolean isDedicatedServer() { return true; }
    public int getProfilePermissions(GameProfile profile) { return 4; }
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), level, 4, "Server", Component.literal("Server"), this, null);
    }
    @Override
    public void sendSystemMessage(Component message) { consoleMessages.add(message); }
    @Override
    public boolean acceptsSuccess() { return true; }
    @Override
    public boolean acceptsFailure() { return true; }
    @Override
    public boolean shouldInformAdmins() { return true; }
    public List<Component> consoleMessages() { return consoleMessages; }
    public void execute(Runnable task) { tickTasks.add(task); }

    // No noise parameters are loaded from data here.
    private static final HolderGetter<NormalNoise.NoiseParameters> NO_NOISES = new HolderGetter<>() {
        @Override
        public Optional<Holder.Reference<NormalNoise.NoiseParameters>> get(ResourceKey<NormalNoise.NoiseParameters> key) { return Optional.empty(); }
        @Override
        public Optional<HolderSet.Named<NormalNoise.NoiseParameters>> get(TagKey<NormalNoise.NoiseParameters> tag) { return Optional.empty(); }
    };

    // The overworld's generator: one plains biome and no terrain (the level's chunks start as air).
    private static final class SingleBiomeSource extends BiomeSource {
        private final Holder<Biome> biome;

        SingleBiomeSource(Holder<Biome> biome) { this.biome = biome; }

        @Override
        protected MapCodec<? extends BiomeSource> codec() { return MapCodec.unit(this); }
        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() { return Stream.of(biome); }
        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return biome; }
    }

    private static final class EmptyGenerator extends ChunkGenerator {
        EmptyGenerator(BiomeSource biomeSource) { super(biomeSource); }

        @Override
        protected MapCodec<? extends ChunkGenerator> codec() { return MapCodec.unit(this); }
        @Override
        public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structures,
                                 ChunkAccess chunk, GenerationStep.Carving step) { }
        @Override
        public void buildSurface(WorldGenRegion level, StructureManager structures, RandomState random, ChunkAccess chunk) { }
        @Override
        public void spawnOriginalMobs(WorldGenRegion level) { }
        @Override
        public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
            return CompletableFuture.completedFuture(chunk);
        }
        @Override
        public int getSeaLevel() { return 63; }
        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return level.getMinBuildHeight(); }
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        List<Runnable> tasks = List.copyOf(tickTasks);
        tickTasks.clear();
        tasks.forEach(Runnable::run);
        for (ServerLevel level : levels.values()) level.tick();
    }
}
