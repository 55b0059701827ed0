// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's update tag, sent to the clients tracking its chunk. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) { this.pos = pos; this.type = type; this.tag = tag; }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be, BiFunction<BlockEntity, RegistryAccess, CompoundTag> tagMaker) {
        // With no level this stub builds the tag against RegistryAccess.EMPTY, while Minecraft
        // takes the registries from the block entity's level, so it needs one.
        RegistryAccess access = be.getLevel() != null ? be.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), tagMaker.apply(be, access));
    }
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) { return create(be, BlockEntity::getUpdateTag); }

    public BlockPos getPos() { return pos; }
    public BlockEntityType<?> getType() { return type; }
    public CompoundTag getTag() { return tag; }
}
