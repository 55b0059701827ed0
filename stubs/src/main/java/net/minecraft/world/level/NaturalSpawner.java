// Stand-in for Minecraft's NaturalSpawner (1.21.1 API, NeoForge 21.1 events): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Natural spawning, once a tick: each loaded chunk near a player tries each mob category whose cap is not reached
 * (the category's mobs per 17x17 chunks around the players). A try picks a point in the chunk below the surface and
 * sends up to three packs out from it; each member's spot must suit the biome's spawner there, the type's spawn
 * placement and its spawn rule (NeoForge's placement check may decide), keep 24 blocks from players and the world
 * spawn, and then the mob's own position check (NeoForge's position check may decide) before it is finalized
 * (FinalizeSpawnEvent) and joins the level. Creatures, which stay, are tried only every 400 ticks.
 */
public final class NaturalSpawner {
    private static final int MAGIC_NUMBER = 17 * 17;

    private NaturalSpawner() {
    }

    public static void spawnForLoadedChunks(ServerLevel level, Collection<LevelChunk> loaded, boolean spawnEnemies, boolean spawnFriendlies, boolean spawnPersistent) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : level.players()) if (!p.isSpectator() && p.isAlive()) players.add(p);
        if (players.isEmpty()) return;
        List<MobCategory> categories = new ArrayList<>();
        for (MobCategory category : MobCategory.values()) {
            if (category == MobCategory.MISC || (category.isFriendly() ? !spawnFriendlies : !spawnEnemies)) continue;
            if (category.isPersistent() && !spawnPersistent) continue;
            if (spawnsAnywhere(level, category)) categories.add(category);
        }
        if (categories.isEmpty()) return;
        List<LevelChunk> near = new ArrayList<>();
        java.util.Set<Long> loadedKeys = new java.util.HashSet<>();
        for (LevelChunk chunk : loaded) {
            loadedKeys.add(chunk.getPos().toLong());
            for (ServerPlayer p : players) {
                if (Math.abs(p.chunkPosition().x - chunk.getPos().x) <= 8 && Math.abs(p.chunkPosition().z - chunk.getPos().z) <= 8) { near.add(chunk); break; }
            }
        }
        if (near.isEmpty()) return;
        // The game keeps 17x17 chunks loaded round each player: the caps count those.
        it.unimi.dsi.fastutil.longs.LongSet around = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
        for (ServerPlayer p : players)
            for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) around.add(ChunkPos.asLong(p.chunkPosition().x + dx, p.chunkPosition().z + dz));
        Map<MobCategory, Integer> counts = new EnumMap<>(MobCategory.class);
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Mob mob && !mob.isPersistenceRequired()) counts.merge(e.getType().getCategory(), 1, Integer::sum);
        }
        for (LevelChunk chunk : near) {
            for (MobCategory category : categories) {
                int cap = category.getMaxInstancesPerChunk() * around.size() / MAGIC_NUMBER;
                if (counts.getOrDefault(category, 0) < cap) spawnCategoryForChunk(category, level, chunk, loadedKeys, players, counts);
            }
        }
    }

    /** Whether any biome of the level has spawners of the category. */
    private static boolean spawnsAnywhere(ServerLevel level, MobCategory category) {
        var generator = level.getChunkSource().getGenerator();
        if (generator == null) return false;
        for (Holder<Biome> biome : generator.getBiomeSource().possibleBiomes()) {
            if (!biome.value().getMobSettings().getMobs(category).isEmpty()) return true;
        }
        return false;
    }

    private static void spawnCategoryForChunk(MobCategory category, ServerLevel level, LevelChunk chunk, java.util.Set<Long> loadedKeys,
                                              List<ServerPlayer> players, Map<MobCategory, Integer> counts) {
        RandomSource random = level.getRandom();
        int x = chunk.getPos().getMinBlockX() + random.nextInt(16), z = chunk.getPos().getMinBlockZ() + random.nextInt(16);
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
        int y = level.getMinBuildHeight() + random.nextInt(Math.max(1, top - level.getMinBuildHeight() + 1));
        if (y < level.getMinBuildHeight() + 1) return;
        BlockPos start = new BlockPos(x, y, z);
        if (level.getBlockState(start).isRedstoneConductor(level, start)) return;
        int spawned = 0;
        for (int group = 0; group < 3; group++) {
            int px = x, pz = z;
            MobSpawnSettings.SpawnerData data = null;
            SpawnGroupData groupData = null;
            int size = Mth.ceil(random.nextFloat() * 4.0F);
            for (int n = 0; n < size; n++) {
                px += random.nextInt(6) - random.nextInt(6);
                pz += random.nextInt(6) - random.nextInt(6);
                BlockPos pos = new BlockPos(px, y, pz);
                double cx = px + 0.5, cz = pz + 0.5;
                double distance = nearestDistanceSqr(players, cx, y, cz);
                if (distance <= 24.0 * 24.0 || level.getSharedSpawnPos().closerToCenterThan(new Vec3(cx, y, cz), 24.0)) continue;
                if (!loadedKeys.contains(ChunkPos.asLong(px >> 4, pz >> 4))) continue;
                if (data == null) {
                    data = pick(level.getBiome(pos).value().getMobSettings().getMobs(category), random);
                    if (data == null) break;
                    size = data.minCount + random.nextInt(1 + data.maxCount - data.minCount);
                }
                if (!isValidSpawnPosition(level, category, data, pos)) continue;
                if (!(data.type.create(level) instanceof Mob mob)) return;
                mob.moveTo(cx, y, cz, random.nextFloat() * 360.0F, 0.0F);
                if (!isValidPositionForMob(level, mob, distance)) continue;
                if (!NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, MobSpawnType.NATURAL)).isCanceled()) {
                    groupData = mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.NATURAL, groupData);
                }
                if (!level.addFreshEntity(mob)) continue;
                counts.merge(category, 1, Integer::sum);
                if (++spawned >= mob.getMaxSpawnClusterSize()) return;
            }
        }
    }

    private static double nearestDistanceSqr(List<ServerPlayer> players, double x, double y, double z) {
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : players) best = Math.min(best, p.distanceToSqr(x, y, z));
        return best;
    }

    @Nullable
    private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> spawners, RandomSource random) {
        int total = 0;
        for (MobSpawnSettings.SpawnerData d : spawners) total += d.getWeight().asInt();
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (MobSpawnSettings.SpawnerData d : spawners) {
            roll -= d.getWeight().asInt();
            if (roll < 0) return d;
        }
        return null;
    }

    /** The spot suits the type: the biome there spawns it, its placement and its spawn rule allow it, and it fits. */
    private static boolean isValidSpawnPosition(ServerLevel level, MobCategory category, MobSpawnSettings.SpawnerData data, BlockPos pos) {
        EntityType<?> type = data.type;
        if (!level.getBiome(pos).value().getMobSettings().getMobs(category).contains(data)) return false;
        if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)) return false;
        if (!SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom())) return false;
        return level.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
    }

    /** The mob where it stands: NeoForge's position check decides, else the mob's own spawn rules and room. */
    private static boolean isValidPositionForMob(ServerLevel level, Mob mob, double distance) {
        if (distance > 128.0 * 128.0 && mob.removeWhenFarAway(distance)) return false;
        MobSpawnEvent.PositionCheck check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.NATURAL));
        if (check.getResult() != MobSpawnEvent.PositionCheck.Result.DEFAULT) return check.getResult() == MobSpawnEvent.PositionCheck.Result.SUCCEED;
        return mob.checkSpawnRules(level, MobSpawnType.NATURAL) && mob.checkSpawnObstruction(level);
    }
}
