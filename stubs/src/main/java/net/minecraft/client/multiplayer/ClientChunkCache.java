// Stand-in for Minecraft's ClientChunkCache (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The chunks the server has sent the client, with their biomes; a chunk not sent reads as empty. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, int[]> biomes = new HashMap<>();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The chunk if it was sent; else an empty one when asked to load (the game's empty chunk), or null. */
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        return chunk != null || !load ? chunk : new LevelChunk(level, new ChunkPos(x, z));
    }

    @Nullable
    LevelChunk held(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    /** A chunk the server sent: its sections' states and biomes, then its block entities from their update tags. */
    public void replaceWithPacketData(ClientboundLevelChunkWithLightPacket packet) {
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(packet.getX(), packet.getZ()));
        FriendlyByteBuf buf = packet.getReadBuffer();
        LevelChunkSection[] sections = chunk.getSections();
        int[] cells = new int[sections.length * 64];
        BlockState[] states = new BlockState[4096];
        int[] sectionBiomes = new int[64];
        for (int i = 0; i < sections.length; i++) {
            ClientboundLevelChunkWithLightPacket.readSection(buf, states, sectionBiomes);
            for (int n = 0; n < 4096; n++) {
                if (states[n] != sections[i].getBlockState(n & 15, n >> 8, n >> 4 & 15)) sections[i].setBlockState(n & 15, n >> 8, n >> 4 & 15, states[n]);
            }
            System.arraycopy(sectionBiomes, 0, cells, i * 64, 64);
        }
        chunks.put(chunk.getPos().toLong(), chunk);
        biomes.put(chunk.getPos().toLong(), cells);
        for (int n = buf.readVarInt(); n > 0; n--) {
            BlockPos pos = buf.readBlockPos();
            Object type = BuiltInRegistries.BLOCK_ENTITY_TYPE.byId(buf.readVarInt());
            CompoundTag tag = buf.readNbt();
            BlockEntity be = chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
            if (be != null && be.getType() == type && tag != null) be.handleUpdateTag(tag, level.registryAccess());
        }
    }

    /** The server stopped sending a chunk: it is forgotten with its block entities. */
    public void drop(ChunkPos pos) {
        LevelChunk chunk = chunks.remove(pos.toLong());
        biomes.remove(pos.toLong());
        if (chunk != null) chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
    }

    /** The biome the server wrote for the cell, or null where no chunk was sent. */
    @Nullable
    Holder<Biome> biomeAt(int quartX, int quartY, int quartZ) {
        int[] cells = biomes.get(ChunkPos.asLong(quartX >> 2, quartZ >> 2));
        if (cells == null) return null;
        int section = Math.max(0, Math.min(cells.length / 64 - 1, (quartY >> 2) - level.getMinSection()));
        int cell = section * 64 + ((quartY & 3) << 4 | (quartZ & 3) << 2 | quartX & 3);
        Registry<Biome> registry = level.registryAccess().registryOrThrow(Registries.BIOME);
        return registry.wrapAsHolder(registry.byId(cells[cell]));
    }

    @Override
    public BlockGetter getLevel() {
        return level;
    }
}
