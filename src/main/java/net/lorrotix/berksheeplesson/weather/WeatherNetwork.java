/*
 * Sets up one weather channel that server and client join only when both report the same protocol
 * string, and registers two server-to-client packets. StormSync carries the weather flags, storm
 * cells and summoned whirlpools, while Shake carries a camera shake. Each packet writes itself
 * with encode, is rebuilt by its buffer constructor, and is handled on the receiving main thread
 * before being marked handled. sendShake and sendStorms each address a single player.
 */
package net.lorrotix.berksheeplesson.weather;

import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.eruption.client.GroundShake;
import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/**
 * The weather's packets: storm and whirlpool sync, and camera shake.
 */
public final class WeatherNetwork {
    private WeatherNetwork() {}

    /**
     * Both accept predicates need an exact match with this string, so any change to a packet's
     * byte layout must come with a new value or mismatched sides would misread packets.
     */
    private static final String VERSION = "4";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
        .named(ResourceLocation.fromNamespaceAndPath("berksheepmod", "weather"))
        .networkProtocolVersion(() -> VERSION)
        .clientAcceptedVersions(VERSION::equals)
        .serverAcceptedVersions(VERSION::equals)
        .simpleChannel();

    public static void register() {
        // The numeric ids tell the packets apart on the wire, so each must be unique within this
        // channel.
        CHANNEL.messageBuilder(StormSync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(StormSync::encode).decoder(StormSync::new).consumerMainThread(StormSync::handle).add();
        // Shake the camera this long, this hard.
        CHANNEL.messageBuilder(Shake.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Shake::encode).decoder(Shake::new).consumerMainThread(Shake::handle).add();
    }

    /** Shake the player's camera for {@code ticks} ticks. */
    public static void sendShake(net.minecraft.server.level.ServerPlayer to, float strength, int ticks) {
        // Sent to only the one player given.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new Shake(strength, ticks));
    }

    public record Shake(float strength, int ticks) {
        /**
         * Reads in the same order encode writes, float first and then varint, or the fields would
         * be mixed up.
         */
        public Shake(FriendlyByteBuf buf) { this(buf.readFloat(), buf.readVarInt()); }

        public void encode(FriendlyByteBuf buf) { buf.writeFloat(strength); buf.writeVarInt(ticks); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // The doubled lambda only runs the client-side shake on a physical client, and it
            // keeps the client class from loading on a dedicated server.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GroundShake.start(strength, ticks)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Send a player the active flag, the land flag, the storm cells and the summoned
     *  whirlpools. */
    static void sendStorms(ServerPlayer to, boolean active, boolean land,
                           java.util.List<StormCell> cells, java.util.List<Whirlpools.Summoned> pools) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to),
            new StormSync(active, land, cells, pools));
    }

    public record StormSync(boolean active, boolean land, java.util.List<StormCell> cells,
                            java.util.List<Whirlpools.Summoned> pools) {
        public StormSync(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the fields are read in the
            // order encode writes them: two flags, the cell list, then the whirlpool list.
            this(buf.readBoolean(), buf.readBoolean(), read(buf), readPools(buf));
        }

        private static java.util.List<StormCell> read(FriendlyByteBuf buf) {
            // Each list is prefixed by its length as a varint, and that length also sizes the
            // ArrayList.
            int n = buf.readVarInt();
            java.util.List<StormCell> cells = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) cells.add(StormCell.decode(buf));
            return cells;
        }

        private static java.util.List<Whirlpools.Summoned> readPools(FriendlyByteBuf buf) {
            int n = buf.readVarInt();
            java.util.List<Whirlpools.Summoned> pools = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) pools.add(Whirlpools.Summoned.decode(buf));
            return pools;
        }

        /**
         * The byte layout is active, land, cell count, cells, pool count, pools, and it must stay
         * in step with the buffer constructor above.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(active); buf.writeBoolean(land);
            buf.writeVarInt(cells.size());
            for (StormCell c : cells) c.encode(buf);
            buf.writeVarInt(pools.size());
            for (Whirlpools.Summoned p : pools) p.encode(buf);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Decoded values are passed to Storms on the client main thread, not the network
            // thread.
            ctx.get().enqueueWork(() -> net.lorrotix.berksheeplesson.weather.Storms.acceptOnClient(
                active, land, cells, pools));
            ctx.get().setPacketHandled(true);
        }
    }
}
