package net.lorrotix.berksheeplesson.block.entity;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.race.SheepValues;
import net.lorrotix.berksheeplesson.race.SignalNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sheep target placed as a block.
 *
 * <p>It holds a {@linkplain #fleece fleece} color and one optional
 * {@linkplain #plates painted patch} per {@link WoolArea#PATCHES} entry.
 */
public class DragonTargetBlockEntity extends BlockEntity {

    /** Plate storage is one byte per patch; bare patches are stored as -1. */
    private static final byte BARE = -1;

    private DyeColor fleece = DyeColor.WHITE;
    /**
     * One slot per WoolArea.PATCHES entry, in that order; null is bare wool.
     */
    private final DyeColor[] plates = new DyeColor[WoolArea.PATCHES.size()];

    public DragonTargetBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRAGON_TARGET.get(), pos, state);
    }

    /** Refreshes the signal network around this target on the next server tick. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // An immutable copy is captured for the deferred task.
            BlockPos pos = worldPosition.immutable();
            // Queued on the server thread so the refresh runs later rather than during loading.
            server.getServer().execute(() -> {
                // Skip if the block was unloaded or replaced in the meantime.
                if (server.isLoaded(pos) && server.getBlockEntity(pos) == this) {
                    SignalNetwork.refreshAround(server, pos);
                }
            });
        }
    }

    public DyeColor fleece() {
        return fleece;
    }

    /** The painted patch at this index, or {@code null} for bare wool. */
    public @Nullable DyeColor plate(int index) {
        return plates[index];
    }

    /** The color showing at this layer: the nearest painted patch below it, else the fleece. */
    public DyeColor drawn(int layer) {
        // Layer 0 always shows the fleece; layer 3 checks plates 2, 1 and 0 in that order.
        for (int i = layer - 1; i >= 0; i--) {
            if (plates[i] != null) {
                return plates[i];
            }
        }
        return fleece;
    }

    /** This target's value in tenths, as the given values rate it. */
    public int tenths(SheepValues values) {
        // A copy is passed so the rating can't alter this target's plates.
        return values.tenthsOf(fleece, plates.clone());
    }

    // --- NBT keys -------------------------------------------------------------

    /** Writes a sheep's color state under the fleece and paint keys. */
    public static void write(net.minecraft.nbt.CompoundTag tag, DyeColor fleece, DyeColor[] plates) {
        tag.putByte("Fleece", (byte) fleece.getId());
        for (int i = 0; i < plates.length; i++) {
            // Bare patches are written as -1 so every patch has a key.
            tag.putByte(key(i), plates[i] == null ? BARE : (byte) plates[i].getId());
        }
    }

    /** The fleece stored in the tag, white if none. */
    public static DyeColor fleeceOf(net.minecraft.nbt.CompoundTag tag) {
        // Without a Fleece key the target is white.
        return tag.contains("Fleece") ? DyeColor.byId(tag.getByte("Fleece")) : DyeColor.WHITE;
    }

    /** The patch on {@code index}, or {@code null} for bare wool. */
    public static @Nullable DyeColor plateOf(net.minecraft.nbt.CompoundTag tag, int index) {
        String key = key(index);
        if (!tag.contains(key)) {
            return null;
        }
        byte id = tag.getByte(key);
        // Any negative id, not just -1, reads as bare.
        return id < 0 ? null : DyeColor.byId(id);
    }

    private static String key(int index) {
        // Keys come from the patch rank rather than the index, so reordering PATCHES keeps the
        // same keys as long as the ranks stay.
        return "Paint" + WoolArea.PATCHES.get(index).rank();
    }

    @Override
    protected void saveAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, fleece, plates);
    }

    /** Coloured, the target drops with its colours as block entity data, which placing it applies again. */
    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (level != null && (fleece != DyeColor.WHITE || java.util.Arrays.stream(plates).anyMatch(java.util.Objects::nonNull)))
            components.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA,
                    net.minecraft.world.item.component.CustomData.of(saveWithId(level.registryAccess())));
    }

    @Override
    protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fleece = fleeceOf(tag);
        for (int i = 0; i < plates.length; i++) {
            plates[i] = plateOf(tag, i);
        }
    }

    // --- Sync -----------------------------------------------------------------

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved state goes to clients, so they see the fleece and every patch.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        super.onDataPacket(connection, packet, registries);
        redraw(); // re-render with the received colors
    }

    @Override
    public void handleUpdateTag(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        redraw();
    }

    private void redraw() {
        if (level != null && level.isClientSide) {
            // On the client, UPDATE_IMMEDIATE makes the block re-render with the new colors.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    /** Marks this target changed and sends its state to tracking clients. */
    public void sync() {
        setChanged();
        if (level != null) {
            // UPDATE_CLIENTS pushes the new state to players tracking this block.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
