/*
 * Multiplexes many typed messages over one custom payload type per channel. Each message class is
 * registered under an int id with an encoder, decoder, handler and optional direction. Sending
 * encodes the object into a Raw payload made of the id and the body bytes. On receipt, the id
 * selects the entry, the direction is checked against the packet flow, the bytes are decoded, and
 * the handler gets a wrapped context. Every constructed channel joins ALL, and onRegisterPayloads
 * registers each channel's payload type once, so a channel created after that event is not
 * registered.
 */
package net.lorrotix.berksheeplesson.net;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class SimpleChannel {

    /**
     * Every constructed channel; onRegisterPayloads walks this list, and iteration works on a
     * snapshot, so concurrent adds cannot break the loop.
     */
    static final List<SimpleChannel> ALL = new CopyOnWriteArrayList<>();
    /**
     * Tasks run in insertion order at the start of onRegisterPayloads, so anything they construct,
     * such as a channel, is in ALL before the registration loop reads it.
     */
    private static final List<Runnable> BEFORE_REGISTERING = new CopyOnWriteArrayList<>();

    private final ResourceLocation name;
    private final CustomPacketPayload.Type<Raw> type;
    private final StreamCodec<FriendlyByteBuf, Raw> codec;
    /**
     * Two indexes over the same entries: byId serves receive and byClass serves encode.
     * Re-registering replaces an entry per key only; for example, id 1 for class A and then id 1
     * for class B leaves A still sendable as id 1, while received id 1 decodes with B's entry.
     */
    private final Map<Integer, Entry<?>> byId = new ConcurrentHashMap<>();
    private final Map<Class<?>, Entry<?>> byClass = new ConcurrentHashMap<>();

    SimpleChannel(final ResourceLocation name) {
        this.name = name;
        this.type = new CustomPacketPayload.Type<>(name);
        final CustomPacketPayload.Type<Raw> payloadType = this.type;
        // Wire format: a var-int message id, then a length-prefixed byte array holding the body;
        // decoding rebuilds the Raw with this channel's type.
        this.codec = StreamCodec.of(
                (buf, raw) -> {
                    buf.writeVarInt(raw.id());
                    buf.writeByteArray(raw.data());
                },
                buf -> new Raw(payloadType, buf.readVarInt(), buf.readByteArray()));
        ALL.add(this);
    }

    public ResourceLocation name() {
        return this.name;
    }

    /** The direction argument limits which side accepts the message on the bidirectional payload channel. */
    @SuppressWarnings("unused")
    public <M> MessageBuilder<M> messageBuilder(final Class<M> cls, final int id, final NetworkDirection direction) {
        // Only this overload sets a direction; the two-argument one leaves it null, which accepts
        // both flows.
        final MessageBuilder<M> builder = new MessageBuilder<>(this, cls, id);
        builder.direction = direction;
        return builder;
    }

    public <M> MessageBuilder<M> messageBuilder(final Class<M> cls, final int id) {
        return new MessageBuilder<>(this, cls, id);
    }

    public <M> void registerMessage(final int id, final Class<M> cls, final BiConsumer<M, FriendlyByteBuf> encoder,
                                    final Function<FriendlyByteBuf, M> decoder,
                                    final BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        this.register(id, cls, encoder, decoder, handler, null);
    }

    /** The direction argument limits which side accepts the message on the bidirectional payload channel. */
    @SuppressWarnings("unused")
    public <M> void registerMessage(final int id, final Class<M> cls, final BiConsumer<M, FriendlyByteBuf> encoder,
                                    final Function<FriendlyByteBuf, M> decoder,
                                    final BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    final Optional<NetworkDirection> direction) {
        // An empty Optional becomes null, which means no direction check.
        this.register(id, cls, encoder, decoder, handler, direction.orElse(null));
    }

    private <M> void register(final int id, final Class<M> cls, final BiConsumer<M, FriendlyByteBuf> encoder,
                              final Function<FriendlyByteBuf, M> decoder,
                              final BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              final NetworkDirection direction) {
        // The decoder may be null when a builder never set one; such entries can still be sent,
        // but receive ignores them.
        final Entry<M> entry = new Entry<>(id, cls, encoder, decoder, handler, direction);
        this.byId.put(id, entry);
        this.byClass.put(cls, entry);
    }

    private static boolean accepts(final NetworkDirection direction, final PacketFlow flow) {
        // A null direction accepts any flow.
        if (direction == null) {
            return true;
        }
        // For example, a PLAY_TO_SERVER message that arrives with CLIENTBOUND flow expects
        // SERVERBOUND, so it is rejected.
        final PacketFlow expected =
                direction == NetworkDirection.PLAY_TO_CLIENT || direction == NetworkDirection.LOGIN_TO_CLIENT
                        ? PacketFlow.CLIENTBOUND : PacketFlow.SERVERBOUND;
        return flow == expected;
    }

    public <M> void send(final PacketDistributor.PacketTarget target, final M message) {
        // The message is encoded once, and then the target decides who receives it.
        target.send().accept(this.encode(message));
    }

    public <M> void sendToServer(final M message) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(this.encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> Raw encode(final M message) {
        // The lookup uses the exact runtime class, so a subclass of a registered class is not
        // found and throws.
        final Entry<M> entry = (Entry<M>) this.byClass.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException(
                    "Unregistered message " + message.getClass() + " on " + this.name);
        }
        // Encoding goes into a fresh buffer that carries registry access, so encoders can write
        // registry-based data. The readable bytes are copied out, and the finally block releases
        // the buffer even when the encoder throws.
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access());
        try {
            entry.encoder().accept(message, buf);
            final byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new Raw(this.type, entry.id(), bytes);
        } finally {
            buf.release();
        }
    }

    /**
     * Prefers the running server's registries and otherwise falls back to ClientAccess.get().
     */
    private static RegistryAccess access() {
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.registryAccess();
        }
        return ClientAccess.get();
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(final Raw raw, final IPayloadContext context) {
        final Entry<M> entry = (Entry<M>) this.byId.get(raw.id());
        // Unknown ids and entries without a decoder are dropped silently, so a send-only message
        // needs no decoder.
        if (entry == null || entry.decoder() == null) {
            return;
        }
        // The direction is checked before decoding, so a rejected message is never decoded.
        if (!accepts(entry.direction(), context.flow())) {
            return;
        }
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(raw.data()), context.player().registryAccess());
        // Any bytes the decoder leaves unread are ignored.
        final M message = entry.decoder().apply(buf);
        final NetworkEvent.Context wrapped = new NetworkEvent.Context(context);
        // The supplier returns the same Context object on every call.
        entry.handler().accept(message, () -> wrapped);
    }

    /**
     * A task added after onRegisterPayloads has run is not run by that pass.
     */
    public static void beforeRegistering(final Runnable runnable) {
        BEFORE_REGISTERING.add(runnable);
    }

    public static void onRegisterPayloads(final RegisterPayloadHandlersEvent event) {
        for (final Runnable runnable : BEFORE_REGISTERING) {
            runnable.run();
        }
        // There is one registrar per namespace, version "1" and marked optional; channels sharing
        // a namespace reuse it.
        final Map<String, PayloadRegistrar> registrars = new HashMap<>();
        for (final SimpleChannel channel : ALL) {
            final PayloadRegistrar registrar = registrars.computeIfAbsent(channel.name.getNamespace(),
                    ns -> event.registrar("1").optional());
            // Every channel is registered for both directions with receive as its handler;
            // per-message direction limits are applied inside receive instead.
            registrar.playBidirectional(channel.type, channel.codec, channel::receive);
        }
    }

    /**
     * The type field holds the owning channel's type, which is what routes a payload back to that
     * channel.
     */
    public record Raw(CustomPacketPayload.Type<Raw> type, int id, byte[] data) implements CustomPacketPayload {}

    private record Entry<M>(int id, Class<M> cls, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                            NetworkDirection direction) {}

    /**
     * A fluent form of registerMessage; nothing is registered until add is called.
     */
    public static final class MessageBuilder<M> {

        private final SimpleChannel channel;
        private final Class<M> cls;
        private final int id;
        /**
         * A no-op encoder sends an empty body.
         */
        private BiConsumer<M, FriendlyByteBuf> encoder = (m, b) -> {};
        /**
         * Left null unless set, which makes receive drop this message.
         */
        private Function<FriendlyByteBuf, M> decoder;
        /**
         * By default, received messages are decoded and then ignored.
         */
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler = (m, c) -> {};
        private NetworkDirection direction;

        MessageBuilder(final SimpleChannel channel, final Class<M> cls, final int id) {
            this.channel = channel;
            this.cls = cls;
            this.id = id;
        }

        public MessageBuilder<M> encoder(final BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(final Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(final BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Stores the same field as consumerMainThread, and neither one switches threads here.
         */
        public MessageBuilder<M> consumerNetworkThread(final BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Each call registers again and replaces any earlier entries under the same id and class.
         */
        public void add() {
            this.channel.register(this.id, this.cls, this.encoder, this.decoder, this.handler, this.direction);
        }
    }
}
