// Stand-in for Minecraft's ServerLevel (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

// Entities live in Level's map; this adds the by-UUID index, players and the server-side parts.
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final long seed;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    // chunk generation: chunks whose structures and features were placed, and the structure starts by origin chunk
    private final Map<Long, LevelChunk> loaded = new java.util.LinkedHashMap<>();
    private final Map<Long, List<net.minecraft.world.level.levelgen.structure.StructureStart>> structureStarts = new HashMap<>();
    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager();
    private boolean decorating;
    private final java.util.Set<Long> fromSave = new java.util.HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, @Nullable ChunkGenerator generator,
                       @Nullable RandomState randomState, long seed) {
        super(dimension, server.registryAccess(), dimensionType, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.dataStorage = new DimensionDataStorage(DimensionType.getStorageFolder(dimension, server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)).resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public PoiManager getPoiManager() { return poiManager; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    /**
     * The angle is dropped here; Minecraft stores it with the spawn position in the level data.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawnPos = pos.immutable(); }
    @Override
    public long getSeed() { return seed; }
    @Override
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) {
        // With no generator this returns the first biome in the registry, a case Minecraft's level
        // never meets since it always holds a generator.
        if (chunkSource.getGenerator() == null) return registryAccess().registryOrThrow(Registries.BIOME).holders().findFirst().orElseThrow();
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(x, y, z, chunkSource.randomState().sampler());
    }
    @Override
    public ServerLevel getLevel() { return this; }
    @Override
    public int getSeaLevel() { return chunkSource.getGenerator() == null ? super.getSeaLevel() : chunkSource.getGenerator().getSeaLevel(); }

    // ---- chunk loading: a chunk read first gets its terrain from the generator; a chunk loaded (asked for whole, or
    // written to) then gets its structures and its biomes' features through a generation region, and ChunkEvent.Load.
    @Override
    protected LevelChunk chunkForRead(int x, int z) { return generatedChunk(x, z); }
    /** The chunk with its terrain, made by the generator the first time. */
    LevelChunk generatedChunk(int x, int z) {
        LevelChunk chunk = super.chunkForRead(x, z);
        if (chunk != null) return chunk;
        // Here a missing chunk is made at once on the calling thread, where Minecraft generates
        // chunks through status steps on worker threads.
        chunk = super.chunkAt(x, z);
        net.minecraft.nbt.CompoundTag saved = chunkSource.chunkMap.savedChunk(new ChunkPos(x, z));
        if (saved != null) {
            chunkSource.chunkMap.load(chunk, saved);
            fromSave.add(ChunkPos.asLong(x, z));
        } else if (chunkSource.getGenerator() != null) chunkSource.getGenerator().fillFromNoise(Blender.empty(), chunkSource.randomState(), structureManager, chunk);
        return chunk;
    }
    @Override
    protected LevelChunk chunkAt(int x, int z) {
        LevelChunk chunk = generatedChunk(x, z);
        if (!decorating && loaded.putIfAbsent(ChunkPos.asLong(x, z), chunk) == null) {
            boolean fresh = !fromSave.contains(ChunkPos.asLong(x, z));
            decorating = true;
            try {
                if (fresh && chunkSource.getGenerator() != null) decorate(chunk);
            } finally {
                decorating = false;
            }
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, fresh));
        }
        return chunk;
    }
    /** Saves the level as the server does when it saves: its loaded chunks into its region files, and its saved data. */
    public void save() {
        for (LevelChunk chunk : loaded.values()) chunkSource.chunkMap.save(chunk);
        chunkSource.chunkMap.flush();
        chunkSource.chunkMap.saveEntities(allEntities());
        dataStorage.save();
    }
    /** The entities the level saved join it again, once the server is about to start. */
    public void loadEntities() { chunkSource.chunkMap.loadEntities(); }
    /** The chunk if it is loaded (whole: structures and features placed), else null; what a client near it is sent. */
    @Nullable
    public LevelChunk loadedChunk(int x, int z) { return loaded.get(ChunkPos.asLong(x, z)); }
    /** A block change the clients are told of, through the chunk source. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { chunkSource.blockChanged(pos); }
    /** Only loaded chunks tick; chunks that were only read (terrain made for a look) do not. */
    @Override
    protected java.util.Collection<LevelChunk> tickingChunks() { return loaded.values(); }
    private void decorate(LevelChunk chunk) {
        ChunkGenerator generator = chunkSource.getGenerator();
        ChunkPos pos = chunk.getPos();
        BoundingBox box = new BoundingBox(pos.getMinBlockX(), getMinBuildHeight(), pos.getMinBlockZ(), pos.getMaxBlockX(), getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        // Starts from chunks up to 8 away may reach this one. The region sees the chunks around as far as structures go:
        // each with the starts it holds and the references to the starts that reach it (this chunk is the real one).
        Map<Long, ChunkAccess> around = new HashMap<>();
        around.put(pos.toLong(), chunk);
        Map<ChunkPos, List<StructureStart>> near = new java.util.LinkedHashMap<>();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                ChunkPos from = new ChunkPos(pos.x + dx, pos.z + dz);
                List<StructureStart> starts = structureStarts.computeIfAbsent(from.toLong(), k -> generator.findStructureStarts(registryAccess(), structureState(), from, this));
                if (!starts.isEmpty()) near.put(from, starts);
                for (StructureStart start : starts) {
                    around.computeIfAbsent(from.toLong(), k -> structureView(from)).setStartForStructure(start.getStructure(), start);
                    BoundingBox reach = start.getBoundingBox();
                    for (int x = Math.max(reach.minX() >> 4, pos.x - 8); x <= Math.min(reach.maxX() >> 4, pos.x + 8); x++) {
                        for (int z = Math.max(reach.minZ() >> 4, pos.z - 8); z <= Math.min(reach.maxZ() >> 4, pos.z + 8); z++) {
                            ChunkPos at = new ChunkPos(x, z);
                            around.computeIfAbsent(at.toLong(), k -> structureView(at)).addReferenceForStructure(start.getStructure(), from.toLong());
                        }
                    }
                }
            }
        }
        WorldGenRegion region = new WorldGenRegion(this, pos, around);
        for (Map.Entry<ChunkPos, List<StructureStart>> entry : near.entrySet()) {
            ChunkPos from = entry.getKey();
            for (StructureStart start : entry.getValue()) {
                if (!start.getBoundingBox().intersects(box)) continue;
                // The pieces' random is this seed mix rather than Minecraft's decoration seeding,
                // so their random choices can differ from the game's for the same seed.
                RandomSource random = RandomSource.create(getSeed() ^ pos.toLong() * 31L ^ from.toLong());
                for (StructurePiece piece : start.getPieces()) {
                    if (piece.getBoundingBox().intersects(box)) piece.postProcess(region, structureManager, generator, random, box, pos, new BlockPos(from.getMinBlockX(), 0, from.getMinBlockZ()));
                }
            }
        }
        generator.applyBiomeDecoration(region, chunk, structureManager);
    }
    /** A neighbour as the region's structure bookkeeping sees it: its starts and references, no blocks. */
    private ChunkAccess structureView(ChunkPos at) {
        LevelHeightAccessor none = new LevelHeightAccessor() {
            @Override public int getHeight() { return 0; }
            @Override public int getMinBuildHeight() { return ServerLevel.this.getMinBuildHeight(); }
        };
        return new ChunkAccess(at, none) {
            @Override public BlockState setBlockState(BlockPos p, BlockState state, boolean isMoving) { throw new UnsupportedOperationException("a structure view holds no blocks"); }
            @Override public void setBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be) { throw new UnsupportedOperationException("a structure view holds no blocks"); }
        };
    }
    private ChunkGeneratorStructureState structureState;
    public ChunkGeneratorStructureState structureState() {
        if (structureState == null) structureState = new ChunkGeneratorStructureState(chunkSource.randomState(), chunkSource.getGenerator().getBiomeSource(), seed);
        return structureState;
    }
    /** A generation write: the state goes straight into the chunk's section (block entities made or dropped). */
    boolean setBlockForGeneration(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = generatedChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getSection(getSectionIndex(pos.getY())).setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (old.hasBlockEntity() && !old.is(state.getBlock())) chunk.removeBlockEntity(pos);
        if (state.hasBlockEntity()) chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        return true;
    }

    // entities
    @Override
    protected List<Entity> allEntities() {
        List<Entity> all = super.allEntities();
        all.removeIf(e -> e.level() != this);
        entitiesByUuid.values().removeIf(e -> e.isRemoved() || e.level() != this);
        return all;
    }
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    @Override
    @Nullable
    public Entity getEntity(int id) {
        Entity e = super.getEntity(id);
        return e != null && e.level() == this ? e : null;
    }
    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e != null && !e.isRemoved() && e.level() == this ? e : null;
    }
    /**
     * Always true here; Minecraft answers from its entity manager whether the chunk's entities are
     * loaded.
     */
    public boolean areEntitiesLoaded(long chunkPos) { return true; }
    /**
     * Only the build height is checked; Minecraft also asks whether the chunk is entity-ticking.
     */
    public boolean isPositionEntityTicking(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public Iterable<Entity> getAllEntities() { return allEntities(); }
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
        if (entity.level() != this) entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entitiesByUuid.put(entity.getUUID(), entity);
        super.addFreshEntity(entity);
        // Every player of this level sees every entity in it.
        for (ServerPlayer player : players()) {
            if (entity instanceof ServerPlayer joined && joined == player) continue;
            // Tracking here ignores distance, where Minecraft's chunk map starts tracking only
            // within each entity type's tracking range.
            startTracking(player, entity);
            if (entity instanceof ServerPlayer joined) startTracking(joined, player);
        }
        if (entity instanceof ServerPlayer joined) {
            for (Entity other : allEntities()) if (!(other instanceof ServerPlayer)) startTracking(joined, other);
        }
        return true;
    }
    private static void startTracking(ServerPlayer player, Entity entity) {
        entity.startSeenByPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }
    /** A player leaves this level: its entities stop being seen by that player. */
    public void stopTracking(ServerPlayer player) {
        for (Entity e : allEntities()) if (e != player) e.stopSeenByPlayer(player);
    }
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); }
    /**
     * Takes no time budget, unlike Minecraft's tick(BooleanSupplier), and hands the chunk source
     * one that always says there is time left.
     */
    public void tick() {
        tickBlocks();
        chunkSource.tick(() -> true, true);
        for (Entity e : allEntities()) {
            // Every entity ticks wherever it is; Minecraft ticks only entities in entity-ticking
            // chunks.
            if (e.isRemoved() || e.isPassenger()) continue;
            e.setOldPosAndRot();
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
            tickPassengers(e);
        }
    }
    private void tickPassengers(Entity vehicle) {
        for (Entity rider : vehicle.getPassengers()) {
            if (rider.isRemoved() || rider.getVehicle() != vehicle) continue;
            rider.setOldPosAndRot();
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(rider)).isCanceled()) {
                rider.rideTick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(rider));
            }
            tickPassengers(rider);
        }
    }

    // particles: no client watches this stand-in, so nothing is sent
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Returns 0 and sends nothing; Minecraft sends the particles to each nearby player of the
        // level and returns how many it sent to.
        return 0;
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                            int count, double dx, double dy, double dz, double speed) {
        // Always false here; Minecraft returns whether the particle packet went to that player,
        // which depends on distance.
        return false;
    }
}
