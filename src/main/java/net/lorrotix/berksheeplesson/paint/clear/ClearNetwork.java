/*
 * Sends clear-map state from server to client over one versioned channel that carries two
 * play-to-client messages. Sync holds a whole map, or none, for an entity id; Patch holds parallel
 * arrays of cell indices and new values plus the grid size. register must run before any send, so
 * the channel knows both message ids. sync and sendTo build a Sync for all trackers or for one
 * player, while patch slices a stroke's changes into bounded Patch packets. Each handler passes
 * the decoded fields to ClientClear only when running on the client dist.
 */
package net.lorrotix.berksheeplesson.paint.clear;

import java.util.Arrays;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.clear.client.ClientClear;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;

/**
 * How the clear map travels: a whole-map sync when an entity comes into view or
 * loses its map, and small patches for each stroke after that.
 */
public final class ClearNetwork {

    /**
     * Both sides accept only this exact string, so peers with a different value refuse the
     * channel.
     */
    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("berksheepmod", "clear"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(VERSION::equals)
            .serverAcceptedVersions(VERSION::equals)
            .simpleChannel();

    private ClearNetwork() {}

    public static void register() {
        // Ids 0 and 1 are the discriminators written on the wire, so both ends must register the
        // same message under the same id.
        CHANNEL.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::encode).decoder(Sync::decode)
                .consumerMainThread(Sync::handle).add();
        CHANNEL.messageBuilder(Patch.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Patch::encode).decoder(Patch::decode)
                .consumerMainThread(Patch::handle).add();
    }

    /** Whole map to all trackers. Null tells the far end there is no map. */
    public static void sync(Entity entity, @Nullable ClearMap map) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Sync(entity.getId(), map));
    }

    /** Whole map to a single player. */
    public static void sendTo(ServerPlayer player, Entity entity, ClearMap map) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Sync(entity.getId(), map));
    }

    /** One stroke's changed cells, split into packets of at most {@link Patch#MAX_CELLS}. */
    public static void patch(Entity entity, ClearMap map, int[] cells, int[] values) {
        // Example: 600 changed cells go out as three packets, slices 0-256, 256-512 and 512-600.
        // Empty arrays send nothing.
        for (int from = 0; from < cells.length; from += Patch.MAX_CELLS) {
            int to = Math.min(cells.length, from + Patch.MAX_CELLS);
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                    new Patch(entity.getId(), map.width(), map.height(),
                            Arrays.copyOfRange(cells, from, to), Arrays.copyOfRange(values, from, to)));
        }
    }

    // --- packets ---

    public record Sync(int entity, @Nullable ClearMap map) {

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            // The flag lets the far end tell a missing map from a present one, and decode reads it
            // before touching any map bytes.
            buf.writeBoolean(map != null);
            if (map != null) map.encode(buf);
        }

        static Sync decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            // ClearMap.decode returns null for an illegal size or bad data, so a set flag can
            // still produce a Sync with no map.
            return new Sync(entity, buf.readBoolean() ? ClearMap.decode(buf) : null);
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            // The nested supplier means ClientClear is only reached when running on the client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientClear.sync(entity, map));
        }
    }

    public record Patch(int entity, int width, int height, int[] cells, int[] values) {

        /** Most cells one patch packet carries; decoding caps the count at this too. */
        private static final int MAX_CELLS = 256;

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            // The count goes first so decode knows how many index-value pairs follow.
            buf.writeVarInt(cells.length);
            for (int i = 0; i < cells.length; i++) {
                buf.writeVarInt(cells[i]);
                // Each value takes one byte; percentages from 0 to 100 fit in it.
                buf.writeByte(values[i]);
            }
        }

        static Patch decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            int width = buf.readVarInt();
            int height = buf.readVarInt();
            // The cap keeps the arrays at 256 entries or fewer, whatever count the sender wrote.
            int count = Math.min(buf.readVarInt(), MAX_CELLS);
            int[] cells = new int[count];
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                cells[i] = buf.readVarInt();
                // readByte is signed, but values from 0 to 100 read back unchanged.
                values[i] = buf.readByte();
            }
            return new Patch(entity, width, height, cells, values);
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientClear.patch(entity, width, height, cells, values));
        }
    }
}
