/*
 * defines one versioned channel and five packet records: two server-to-client messages (who
 * carries what, and the carry offset table) and three client-to-server key presses (swap slot,
 * throw, mid-air catch). register() binds each record to a fixed id and direction, and it has to
 * run before any send or receive on the channel. every handler queues its work onto the main
 * thread and marks the packet handled at once. client-bound work runs only on the client dist,
 * while server-bound work is dropped when no sending player is attached.
 */
package net.lorrotix.berksheeplesson.carry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.carry.client.ClientCarryState;
import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/**
 * the carry mod's packets: carry state and offsets to the client, key presses to the server.
 */
public class CarryNetwork {

    /**
     * both accept predicates compare against this same string, so a client and a server only
     * connect when their versions are equal and they share one packet layout.
     */
    private static final String VERSION = "10";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
                    ResourceLocation.fromNamespaceAndPath("berksheepmod", "carry"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(VERSION::equals)
            .serverAcceptedVersions(VERSION::equals)
            .simpleChannel();

    public static void register() {
        // the numbers 0 to 4 are what goes on the wire to pick a decoder, so each side has to bind
        // the same record to the same number and direction.
        CHANNEL.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::encode).decoder(Sync::new).consumerMainThread(Sync::handle).add();

        CHANNEL.messageBuilder(Offsets.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Offsets::encode).decoder(Offsets::new).consumerMainThread(Offsets::handle).add();

        CHANNEL.messageBuilder(SwapSlot.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SwapSlot::encode).decoder(SwapSlot::new).consumerMainThread(SwapSlot::handle).add();

        CHANNEL.messageBuilder(ThrowKey.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ThrowKey::encode).decoder(ThrowKey::new).consumerMainThread(ThrowKey::handle).add();

        CHANNEL.messageBuilder(CatchKey.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CatchKey::encode).decoder(CatchKey::new).consumerMainThread(CatchKey::handle).add();
    }

    public static void sync(LivingEntity carrier, int carriedId, int slot) {
        // reaches every client tracking the carrier, plus the carrier's own client when the
        // carrier is a player, so the held creature shows up for everyone nearby.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> carrier),
                new Sync(carrier.getId(), carriedId, slot, false));
    }

    /**
     * the second carried creature changed. {@link #sync} names the first.
     */
    public static void syncSecond(LivingEntity carrier, int carriedId, int slot) {
        // uses the same record as sync, with the flag set to true so the client updates the second
        // carried creature instead of the one in hand.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> carrier),
                new Sync(carrier.getId(), carriedId, slot, true));
    }

    /**
     * sends one side of a carrier's state to a single player.
     */
    public static void syncTo(ServerPlayer recipient, LivingEntity carrier, int carriedId, int slot, boolean second) {
        // sends only to the recipient; the caller chooses with the second argument which of the
        // carrier's two sides the packet describes.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> recipient),
                new Sync(carrier.getId(), carriedId, slot, second));
    }

    public static void sendOffsets(ServerPlayer recipient) {
        // sends the whole table from CarryOffsets.table() as one packet, so the client's copy is
        // replaced in a single step.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> recipient), new Offsets(CarryOffsets.table()));
    }

    public static void sendSwapSlot() {
        CHANNEL.sendToServer(new SwapSlot());
    }

    /** the throw key with no mount motion. */
    public static void sendThrowKey(boolean pressed) {
        // Vec3.ZERO still writes three zero doubles, so both overloads give the same wire format
        // and the server always reads a motion.
        sendThrowKey(pressed, Vec3.ZERO);
    }

    /**
     * the throw key, with the motion of the mount being ridden sent alongside it.
     */
    public static void sendThrowKey(boolean pressed, Vec3 mountMotion) {
        // the motion is split into three doubles because the record holds plain components rather
        // than a Vec3.
        CHANNEL.sendToServer(new ThrowKey(pressed, mountMotion.x, mountMotion.y, mountMotion.z));
    }

    public static void sendCatchKey() {
        CHANNEL.sendToServer(new CatchKey());
    }

    /**
     * which creature a carrier holds in which slot; {@code second} marks the second carried creature.
     */
    public record Sync(int carrierId, int carriedId, int slot, boolean second) {
        public Sync(FriendlyByteBuf buf) {
            // the reads must follow encode's order exactly: varint carrier, four-byte carried id,
            // varint slot, then the flag. Any mismatch shifts every field after it.
            this(buf.readVarInt(), buf.readInt(), buf.readVarInt(), buf.readBoolean());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(carrierId);
            buf.writeInt(carriedId);
            buf.writeVarInt(slot);
            buf.writeBoolean(second);
        }

        public void handle(Supplier<net.lorrotix.berksheeplesson.net.NetworkEvent.Context> ctx) {
            // the nested supplier means ClientCarryState is only reached when running on the
            // client dist. On any other dist the queued work does nothing.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientCarryState.accept(this)));
            // marked handled right away; the queued work still runs later on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }

    public record Offsets(Map<ResourceLocation, CarryOffsets.Profile> table) {
        public Offsets(FriendlyByteBuf buf) {
            this(read(buf));
        }

        private static Map<ResourceLocation, CarryOffsets.Profile> read(FriendlyByteBuf buf) {
            // the entry count comes first, then that many id/profile pairs; the map is presized to
            // the count.
            int size = buf.readVarInt();
            Map<ResourceLocation, CarryOffsets.Profile> table = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                ResourceLocation id = buf.readResourceLocation();
                table.put(id, CarryOffsets.Profile.decode(buf));
            }
            return table;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(table.size());
            // the order in which pairs are written does not matter, because the reader rebuilds a
            // map keyed by id.
            table.forEach((id, profile) -> {
                buf.writeResourceLocation(id);
                profile.encode(buf);
            });
        }

        public void handle(Supplier<net.lorrotix.berksheeplesson.net.NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> CarryOffsets.acceptFromServer(table)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * the throw key's state, plus the motion of the mount being ridden.
     */
    public record ThrowKey(boolean pressed, double mountX, double mountY, double mountZ) {
        public ThrowKey(FriendlyByteBuf buf) {
            // read in the same order encode writes them: the flag, then x, y and z of the mount
            // motion.
            this(buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(pressed);
            buf.writeDouble(mountX);
            buf.writeDouble(mountY);
            buf.writeDouble(mountZ);
        }

        public void handle(Supplier<net.lorrotix.berksheeplesson.net.NetworkEvent.Context> ctx) {
            net.lorrotix.berksheeplesson.net.NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                // the sender is looked up inside the queued work; when it is null the key press is
                // dropped without a call.
                ServerPlayer player = context.getSender();
                if (player != null) {
                    // the three doubles are put back into a Vec3 before ThrowHandler receives
                    // them.
                    ThrowHandler.onKey(player, pressed, new Vec3(mountX, mountY, mountZ));
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** the mid-air catch key was pressed. */
    public record CatchKey() {
        /**
         * there is no payload, so nothing is read here and encode writes nothing; the packet id
         * alone carries the meaning.
         */
        public CatchKey(FriendlyByteBuf buf) {
            this();
        }

        public void encode(FriendlyByteBuf buf) {
        }

        public void handle(Supplier<net.lorrotix.berksheeplesson.net.NetworkEvent.Context> ctx) {
            net.lorrotix.berksheeplesson.net.NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // a press with no sending player is ignored.
                if (player != null) MidAirCatch.press(player);
            });
            context.setPacketHandled(true);
        }
    }

    public record SwapSlot() {
        public SwapSlot(FriendlyByteBuf buf) {
            this();
        }

        public void encode(FriendlyByteBuf buf) {
        }

        public void handle(Supplier<net.lorrotix.berksheeplesson.net.NetworkEvent.Context> ctx) {
            net.lorrotix.berksheeplesson.net.NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // the swap is decided on the server from the player's current carry state; the
                // packet itself has no data.
                if (player != null) CarryHandler.swapSlot(player);
            });
            context.setPacketHandled(true);
        }
    }
}
