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
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.tags.TagLoader;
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

// Plain: a level per level stem kept in memory (the overworld's from the vanilla data: a flat world of plains), its players,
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
    private final MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, MinecraftServer.class.getClassLoader());
    private final List<String> dataErrors = new ArrayList<>();
    private final net.neoforged.neoforge.common.loot.LootModifierManager lootModifiers = new net.neoforged.neoforge.common.loot.LootModifierManager();
    private int tickCount;

    /** A server of the game folder: its world is saved in {@code <gameDir>/world} and read back from there at the next start. */
    public MinecraftServer(Path gameDir) {
        try {
            this.serverDirectory = gameDir;
            Files.createDirectories(serverDirectory.resolve("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.registryAccess = serverRegistries();
        this.recipeManager = new RecipeManager(registryAccess);
        loadReloadableData();
        // One level per level stem, the overworld first; the others run on its clock.
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        HolderGetter<NormalNoise.NoiseParameters> noises = registryAccess.registry(Registries.NOISE).<HolderGetter<NormalNoise.NoiseParameters>>map(r -> r.asLookup()).orElse(NO_NOISES);
        List<ResourceKey<LevelStem>> keys = new ArrayList<>(stems.registryKeySet());
        keys.sort(java.util.Comparator.comparing((ResourceKey<LevelStem> k) -> !k.location().equals(Level.OVERWORLD.location())).thenComparing(k -> k.location().toString()));
        for (ResourceKey<LevelStem> key : keys) {
            LevelStem stem = stems.get(key);
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, key.location());
            // Every level gets seed 0 for its noise and random state, where the game passes the
            // world's seed.
            ServerLevel level = new ServerLevel(this, dimension, stem.type().value(), stem.generator(), RandomState.create(noises, 0L), 0L);
            if (!levels.isEmpty()) level.shareLevelData(overworld());
            levels.put(dimension, level);
        }
        readLevelData();
    }

    // The game's fixed registries plus the data-driven ones, read from every data pack on the class path (the mod's
    // data and the vanilla data the stand-in ships): damage types, enchantments, biome modifiers, then every tag.
    private RegistryAccess.Frozen serverRegistries() {
        List<Registry<?>> all = new ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) all.add(r);
        all.add(new MappedRegistry<LootTable>(Registries.LOOT_TABLE));
        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("overworld")), OVERWORLD_TYPE);
        all.add(dimensionTypes);
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        biomes.register(Biomes.PLAINS, new Biome(true, 0.8F,
                new BiomeSpecialEffects(12638463, 4159204, BiomeSpecialEffects.GrassColorModifier.NONE), new BiomeGenerationSettings(List.of()),
                new MobSpawnSettings(Map.of())));
        all.add(biomes);
        all.add(stems);
        dataErrors.addAll(RegistryDataLoader.load(resources, all, RegistryDataLoader.WORLDGEN_REGISTRIES));
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(all).freeze();
        dataErrors.addAll(TagLoader.loadTagsForExistingRegistries(resources, access));
        return access;
    }

    // What a data-pack load fills besides the registries: loot tables, global loot modifiers, recipes, advancements;
    // then the biome modifiers run over every biome.
    private void loadReloadableData() {
        dataErrors.addAll(ReloadableServerRegistries.loadLootTables(resources, registryAccess));
        dataErrors.addAll(lootModifiers.load(resources, registryAccess));
        dataErrors.addAll(recipeManager.load(resources));
        dataErrors.addAll(advancements.load(resources));
        List<net.neoforged.neoforge.common.world.BiomeModifier> modifiers = registryAccess.registryOrThrow(net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.BIOME_MODIFIERS).stream().toList();
        registryAccess.registryOrThrow(Registries.BIOME).holders().forEach(b -> b.value().modifiableBiomeInfo().applyBiomeModifications(b, modifiers));
        dataErrors.forEach(e -> System.err.println("[data] " + e));
    }
    public net.neoforged.neoforge.common.loot.LootModifierManager getLootModifierManager() { return lootModifiers; }

    /** The server's data packs (every data/ folder on the class path). */
    public MultiPackResourceManager getResourceManager() { return resources; }
    /** Stand-in: the data files that did not load, one line a file (the game logs them). */
    public List<String> dataErrors() { return dataErrors; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public net.minecraft.world.level.storage.WorldData getWorldData() { return overworld()::getGameRules; }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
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
    /**
     * This is a fixed true, while in the game it depends on the kind of server, and an integrated
     * server answers false.
     */
    public boolean isDedicatedServer() { return true; }
    public int getProfilePermissions(GameProfile profile) { return playerList.opLevel(profile); }
    /**
     * This is a fixed 4, where a dedicated server takes it from its op-permission-level property.
     */
    public int getOperatorUserPermissionLevel() { return 4; }
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        // This throws when no overworld stem was loaded, where the game falls back to a source at
        // the origin.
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
    /**
     * The task is always queued for the next tick, whereas the game runs it at once when called on
     * the server thread.
     */
    public void execute(Runnable task) { tickTasks.add(task); }
    /** Queues the task to run at the start of the next tick. */
    public void tell(TickTask task) { tickTasks.add(task); }

    // No noise parameters are loaded from data here.
    private static final HolderGetter<NormalNoise.NoiseParameters> NO_NOISES = new HolderGetter<>() {
        @Override
        public Optional<Holder.Reference<NormalNoise.NoiseParameters>> get(ResourceKey<NormalNoise.NoiseParameters> key) { return Optional.empty(); }
        @Override
        public Optional<HolderSet.Named<NormalNoise.NoiseParameters>> get(TagKey<NormalNoise.NoiseParameters> tag) { return Optional.empty(); }
    };

    // level.dat: the world's game rules and clock, shared by its levels.
    private Path levelDat() { return getWorldPath(LevelResource.ROOT).resolve("level.dat"); }
    private void readLevelData() {
        if (!Files.exists(levelDat())) return;
        try {
            net.minecraft.nbt.CompoundTag data = net.minecraft.nbt.NbtIo.readCompressed(levelDat(), net.minecraft.nbt.NbtAccounter.unlimitedHeap()).getCompound("Data");
            overworld().getGameRules().loadFromTag(data.getCompound("GameRules"));
            overworld().getLevelData().setGameTime(data.getLong("Time"));
            overworld().getLevelData().setDayTime(data.getLong("DayTime"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + levelDat(), e);
        }
    }
    /** Saves the world: level.dat, then each level's chunks and saved data. */
    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean forced) {
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.put("GameRules", overworld().getGameRules().createTag());
        data.putLong("Time", overworld().getLevelData().getGameTime());
        data.putLong("DayTime", overworld().getLevelData().getDayTime());
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("Data", data);
        try {
            net.minecraft.nbt.NbtIo.writeCompressed(root, levelDat());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + levelDat(), e);
        }
        for (ServerLevel level : levels.values()) level.save();
        return true;
    }
    /** Once the server is about to start (and current), the world spawn stands on the overworld's ground at 0, 0 and
     *  the levels' saved entities join them, as their chunks load. */
    public void loadLevel() {
        overworld().setDefaultSpawnPos(overworld().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, net.minecraft.core.BlockPos.ZERO), 0.0F);
        for (ServerLevel level : levels.values()) level.loadEntities();
    }
    /** The server's stop: the world is saved. */
    public void stopServer() { saveAllChunks(false, true, false); }

    /**
     * hasTimeLeft is ignored. Every task queued before the tick runs at its start, and a task
     * queued while they run waits one more tick because the queue is copied and cleared first.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        List<Runnable> tasks = List.copyOf(tickTasks);
        tickTasks.clear();
        tasks.forEach(Runnable::run);
        for (ServerLevel level : levels.values()) level.tick();
    }
}
