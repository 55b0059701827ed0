/*
 * Sets up a client-bound channel that mirrors server glow onto clients, plus the calls the server
 * uses to feed it. register adds both message types to the channel under ids 0 and 1. sync and
 * sendTo carry a whole map, or null for none, to every tracker or to one player, and patch splits
 * a list of changed cells across Patch messages. On receipt both messages are handed to ClientGlow
 * only on the client side.
 */
package net.lorrotix.berksheeplesson.paint.glow;

import java.util.Arrays;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.glow.client.ClientGlow;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;

/**
 * Glow maps ride their own channel.
 *
 * Two messages. {@link Sync} is the full map, for when someone starts tracking or
 * glow is wiped. {@link Patch} carries only the cells that changed.
 */
public final class GlowNetwork {

    private GlowNetwork() {}

    /**
     * Client and server accept only this exact string, so both ends must carry the same value.
     */
    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
                    ResourceLocation.fromNamespaceAndPath("berksheepmod", "glow"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(VERSION::equals)
            .serverAcceptedVersions(VERSION::equals)
            .simpleChannel();

    public static void register() {
        CHANNEL.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::encode).decoder(Sync::decode)
                .consumerMainThread(Sync::handle).add();
        CHANNEL.messageBuilder(Patch.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Patch::encode).decoder(Patch::decode)
                .consumerMainThread(Patch::handle).add();
    }

    public static void sync(Entity entity, @Nullable GlowMap map) {
        // GlowEvents passes null when glow is removed, so every tracker gets the wipe.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Sync(entity.getId(), map));
    }

    public static void sendTo(ServerPlayer player, Entity entity, GlowMap map) {
        // Only the player who just started tracking gets the map, in the same Sync message.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Sync(entity.getId(), map));
    }

    /** Sends the changed cells in packets of at most 256 cells each. */
    public static void patch(Entity entity, GlowMap map, int[] cells, int[] values) {
        // Patch.MAX_CELLS caps how many cells a decoded patch keeps. 600 changed cells go out as
        // 256, 256 and 88.
        for (int at = 0; at < cells.length; at += Patch.MAX_CELLS) {
            // Each chunk copies matching slices of both arrays, so cells[i] and values[i] stay
            // paired.
            int to = Math.min(cells.length, at + Patch.MAX_CELLS);
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                    new Patch(entity.getId(), map.width(), map.height(),
                            Arrays.copyOfRange(cells, at, to),
                            Arrays.copyOfRange(values, at, to)));
        }
    }

    public record Sync(int entity, @Nullable GlowMap map) {
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            // The flag lets a null map travel as no glow.
            buf.writeBoolean(map != null);
            if (map != null) map.encode(buf);
        }

        static Sync decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            // A map that fails GlowMap.decode also becomes null here, so it reaches the client the
            // same as a wipe.
            return new Sync(entity, buf.readBoolean() ? GlowMap.decode(buf) : null);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // ClientGlow is reached only when running on the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientGlow.sync(entity, map));
        }
    }

    public record Patch(int entity, int width, int height, int[] cells, int[] values) {
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            // The count goes first so decode knows how many pairs follow. Each value fits one byte
            // because GlowMap keeps cells within 0..100.
            buf.writeVarInt(cells.length);
            for (int i = 0; i < cells.length; i++) {
                buf.writeVarInt(cells[i]);
                buf.writeByte(values[i]);
            }
        }

        /**
         * Equals the chunk size patch uses when sending, so patches built by patch are never cut
         * short on decode.
         */
        private static final int MAX_CELLS = 256;

        static Patch decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            int w = buf.readVarInt();
            int h = buf.readVarInt();
            int n = Math.min(buf.readVarInt(), MAX_CELLS); // never trust the sender's length
            int[] cells = new int[n];
            int[] values = new int[n];
            for (int i = 0; i < n; i++) {
                cells[i] = buf.readVarInt();
                // readByte is signed, which still gives back the sent value because values up to
                // 100 stay below 128.
                values[i] = buf.readByte();
            }
            return new Patch(entity, w, h, cells, values);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // Like Sync, the patch is applied through ClientGlow only on the client dist, together
            // with the map size it was built for.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientGlow.patch(entity, width, height, cells, values));
        }
    }
}
