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
import net.minecraft.world.level.Level;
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

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, @Nullable ChunkGenerator generator,
                       @Nullable RandomState randomState, long seed) {
        super(dimension, server.registryAccess(), dimensionType, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.dataStorage = new DimensionDataStorage(server.getServerDirectory().resolve("data").resolve(dimension.location().getPath()), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public PoiManager getPoiManager() { return poiManager; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawnPos = pos.immutable(); }
    @Override
    public long getSeed() { return seed; }
    @Override
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) {
        if (chunkSource.getGenerator() == null) return registryAccess().registryOrThrow(Registries.BIOME).holders().findFirst().orElseThrow();
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(x, y, z, chunkSource.randomState().sampler());
    }
    @Override
    public ServerLevel getLevel() { return this; }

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
    public boolean areEntitiesLoaded(long chunkPos) { return true; }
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
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); }
    public void tick() {
        tickBlocks();
        for (Entity e : allEntities()) {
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
        return 0;
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                            int count, double dx, double dy, double dz, double speed) {
        return false;
    }
}
