/*
 * Sends mask state from the server to clients on a channel of its own, with three client-bound
 * messages: Sync carries a whole map (or its removal), Patch carries only the cells a stroke
 * changed, and Wax carries the wax flag. register must have run before anything is sent, and
 * Masks.setup calls it. sync, patch and wax reach every player tracking the entity, while sendAll
 * targets one player who has just started tracking. Each handler runs on the main thread and, on
 * the client dist only, passes the decoded data to ClientMasks.
 */
package net.lorrotix.berksheeplesson.paint.mask;

import java.util.Arrays;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.paint.mask.client.ClientMasks;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;

/**
 * Mask packets on their own channel: a whole map, a stroke's patch, and the wax flag.
 */
public final class MaskNetwork {
    /**
     * Both sides accept only an exact match of this string, so a peer with any other version is
     * refused on this channel.
     */
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
                    ResourceLocation.fromNamespaceAndPath("berksheepmod", "masks"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(VERSION::equals)
            .serverAcceptedVersions(VERSION::equals)
            .simpleChannel();

    private MaskNetwork() {}

    public static void register() {
        // The ids 0, 1 and 2 tag each message on the wire, so both sides must register the same
        // type under the same id.
        CHANNEL.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::encode).decoder(Sync::decode).consumerMainThread(Sync::handle).add();
        CHANNEL.messageBuilder(Patch.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Patch::encode).decoder(Patch::decode).consumerMainThread(Patch::handle).add();
        CHANNEL.messageBuilder(Wax.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Wax::encode).decoder(Wax::decode).consumerMainThread(Wax::handle).add();
    }

    /** A whole map of one kind; a null map clears that kind on the client. */
    public static void sync(Entity entity, MaskKind kind, @Nullable GlowMap map) {
        // Only the entity's network id is sent, and the client looks the entity up by it.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Sync(entity.getId(), kind, map));
    }

    /** A stroke's changed cells, split into packets of at most {@link Patch#MAX_CELLS} cells. */
    public static void patch(Entity entity, MaskKind kind, GlowMap map, int[] cells, int[] values) {
        // Example with 600 changed cells and MAX_CELLS 256: i takes 0, 256 and 512, and end takes
        // 256, 512 and 600, giving packets of 256, 256 and 88 cells. An empty array sends nothing.
        for (int i = 0; i < cells.length; i += Patch.MAX_CELLS) {
            int end = Math.min(cells.length, i + Patch.MAX_CELLS);
            // Each packet repeats the map's width and height so that the client can apply it on
            // its own.
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                    new Patch(entity.getId(), kind, map.width(), map.height(),
                            Arrays.copyOfRange(cells, i, end),
                            Arrays.copyOfRange(values, i, end)));
        }
    }

    public static void wax(Entity entity, boolean waxed) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Wax(entity.getId(), waxed));
    }

    /**
     * Kinds with no map and a false wax flag are skipped, so only state that exists is sent to the
     * new tracker.
     */
    public static void sendAll(ServerPlayer player, Entity entity, EntityMasks masks) {
        for (MaskKind kind : MaskKind.values()) {
            GlowMap map = masks.map(kind);
            if (map != null) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Sync(entity.getId(), kind, map));
            }
        }
        if (masks.waxed()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Wax(entity.getId(), true));
        }
    }

    /**
     * Wire order: a varint id, the kind, a presence flag, and then the map's own encoding only
     * when the flag is true. decode reads the fields back in the same order.
     */
    public record Sync(int entity, MaskKind kind, @Nullable GlowMap map) {
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(this.entity);
            buf.writeEnum(this.kind);
            buf.writeBoolean(this.map != null);
            if (this.map != null) {
                this.map.encode(buf);
            }
        }

        static Sync decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            MaskKind kind = buf.readEnum(MaskKind.class);
            GlowMap map = null;
            if (buf.readBoolean()) {
                map = GlowMap.decode(buf);
            }
            return new Sync(entity, kind, map);
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            // The nested supplier keeps ClientMasks from being touched outside the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientMasks.sync(this.entity, this.kind, this.map));
        }
    }

    public record Patch(int entity, MaskKind kind, int width, int height, int[] cells, int[] values) {
        /** Upper bound on cells carried by one patch packet. */
        private static final int MAX_CELLS = 256;

        /**
         * Wire order: id, kind, width, height, count, and then for each cell a varint index
         * followed by its value written as a single byte.
         */
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(this.entity);
            buf.writeEnum(this.kind);
            buf.writeVarInt(this.width);
            buf.writeVarInt(this.height);
            buf.writeVarInt(this.cells.length);
            for (int i = 0; i < this.cells.length; i++) {
                buf.writeVarInt(this.cells[i]);
                buf.writeByte(this.values[i]);
            }
        }

        static Patch decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            MaskKind kind = buf.readEnum(MaskKind.class);
            int width = buf.readVarInt();
            int height = buf.readVarInt();
            // The count is capped at MAX_CELLS, the same bound patch splits at, so a decoded
            // packet never allocates arrays longer than 256.
            int count = Math.min(buf.readVarInt(), MAX_CELLS);
            int[] cells = new int[count];
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                cells[i] = buf.readVarInt();
                values[i] = buf.readByte();
            }
            return new Patch(entity, kind, width, height, cells, values);
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientMasks.patch(this.entity, this.kind, this.width, this.height, this.cells, this.values));
        }
    }

    /**
     * The smallest message, holding just the entity id and the wax flag.
     */
    public record Wax(int entity, boolean waxed) {
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(this.entity);
            buf.writeBoolean(this.waxed);
        }

        static Wax decode(FriendlyByteBuf buf) {
            return new Wax(buf.readVarInt(), buf.readBoolean());
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientMasks.wax(this.entity, this.waxed));
        }
    }
}
