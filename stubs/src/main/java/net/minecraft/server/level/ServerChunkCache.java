// Stand-in for Minecraft's ServerChunkCache (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    public final ServerLevel level;
    public final ChunkMap chunkMap;
    private final Map<TicketType<?>, Map<ChunkPos, Integer>> tickets = new HashMap<>();
    private final it.unimi.dsi.fastutil.longs.LongSet changed = new it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.chunkMap = new ChunkMap(level, generator, randomState);
    }

    @Override
    public ServerLevel getLevel() { return level; }
    /** The chunk, loaded (and generated) first when asked to load; without load only a chunk already loaded, else null. */
    @Override
    public net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
        return load ? level.getChunk(x, z, status, true) : level.loadedChunk(x, z);
    }
    public ChunkGenerator getGenerator() { return chunkMap.generator(); }
    /** The chunks' tick: the chunks round the players load, then natural spawning in the loaded chunks, under the doMobSpawning rule. */
    public void tick(java.util.function.BooleanSupplier hasTimeLeft, boolean tickChunks) {
        chunkMap.move(level.players());
        if (!tickChunks || !level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING)) return;
        net.minecraft.world.level.NaturalSpawner.spawnForLoadedChunks(level, level.tickingChunks(), true, true, level.getGameTime() % 400L == 0L);
    }
    public RandomState randomState() { return chunkMap.randomState(); }
    /** A block the clients seeing its chunk are told of, as the chunk's holder gathers its changes. */
    public void blockChanged(net.minecraft.core.BlockPos pos) { synchronized (changed) { changed.add(pos.asLong()); } }
    /** The blocks changed since the last broadcast, which forgets them (the game sends them to the players seeing each chunk). */
    public long[] broadcastChanges() { synchronized (changed) { long[] out = changed.toLongArray(); changed.clear(); return out; } }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfAbsent(type, t -> new HashMap<>()).put(pos, distance);
    }
}
