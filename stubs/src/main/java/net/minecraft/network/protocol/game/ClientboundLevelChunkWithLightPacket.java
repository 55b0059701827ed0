// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket (1.21.1 API): the chunk a client is sent (no light here).
package net.minecraft.network.protocol.game;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * A whole chunk as the server writes it for a client: each section's block states (a palette of state ids and an
 * index per block), its biomes (one registry id per 4x4x4 cell, read from the server's biome source) and the block
 * entities' update tags.
 */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;
    private final byte[] data;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
        this.x = chunk.getPos().x;
        this.z = chunk.getPos().z;
        Level level = chunk.getLevel();
        Registry<Biome> biomes = level.registryAccess().registryOrThrow(Registries.BIOME);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            int[] index = new int[4096];
            for (int n = 0; n < 4096; n++) {
                BlockState state = sections[i].getBlockState(n & 15, n >> 8, n >> 4 & 15);
                index[n] = palette.computeIfAbsent(state, s -> palette.size());
            }
            buf.writeVarInt(palette.size());
            for (BlockState state : palette.keySet()) buf.writeVarInt(Block.getId(state));
            if (palette.size() > 1) for (int n : index) buf.writeVarInt(n);
            int quartY = level.getSectionYFromSectionIndex(i) * 4;
            for (int n = 0; n < 64; n++) {
                buf.writeVarInt(biomes.getId(level.getUncachedNoiseBiome(x * 4 + (n & 3), quartY + (n >> 4), z * 4 + (n >> 2 & 3)).value()));
            }
        }
        Map<BlockPos, BlockEntity> entities = chunk.getBlockEntities();
        buf.writeVarInt(entities.size());
        for (BlockEntity be : entities.values()) {
            buf.writeBlockPos(be.getBlockPos());
            buf.writeVarInt(BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(be.getType()));
            buf.writeNbt(be.getUpdateTag(level.registryAccess()));
        }
        this.data = new byte[buf.readableBytes()];
        buf.readBytes(data);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /** What the client reads back: the sections' states and biome ids, then the block entities' tags. */
    public FriendlyByteBuf getReadBuffer() {
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
    }

    /** Reads one section's states into {@code states} (y, z, x order) and its 64 biome ids into {@code biomes}. */
    public static void readSection(FriendlyByteBuf buf, BlockState[] states, int[] biomes) {
        List<BlockState> palette = new ArrayList<>();
        for (int n = buf.readVarInt(); n > 0; n--) palette.add(Block.stateById(buf.readVarInt()));
        for (int n = 0; n < 4096; n++) states[n] = palette.size() == 1 ? palette.get(0) : palette.get(buf.readVarInt());
        for (int n = 0; n < 64; n++) biomes[n] = buf.readVarInt();
    }
}
