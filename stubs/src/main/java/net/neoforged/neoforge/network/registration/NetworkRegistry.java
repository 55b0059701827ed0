// Stand-in for net.neoforged.neoforge.network.registration.NetworkRegistry (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Host side: the payload types the mods registered, and what was sent. Every send is kept in the outbox; the one
 * connection there is (the integrated client's, set by whoever starts a client) is handed each send too.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final List<Sent> OUTBOX = new ArrayList<>();
    private static Consumer<Sent> connection;

    private NetworkRegistry() {
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            String version, boolean optional, List<PacketFlow> flows) {
    }

    /** The target of a send to the players tracking an entity (and the entity itself, when it is a player). */
    public record Tracking(net.minecraft.world.entity.Entity entity, boolean andSelf) {
    }

    public record Sent(PacketFlow flow, Object target, CustomPacketPayload payload) {
    }

    static synchronized void register(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        PAYLOADS.put(id, registration);
    }

    public static synchronized Map<ResourceLocation, Registration<?>> payloads() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(PAYLOADS));
    }

    public static synchronized void send(PacketFlow flow, Object target, CustomPacketPayload payload, CustomPacketPayload... more) {
        List<Sent> sent = new ArrayList<>();
        sent.add(new Sent(flow, target, payload));
        for (CustomPacketPayload p : more) sent.add(new Sent(flow, target, p));
        OUTBOX.addAll(sent);
        if (connection != null) sent.forEach(connection);
    }

    /** Joins the integrated client's connection: it is handed every payload sent from then on (null to leave). */
    public static synchronized void connect(Consumer<Sent> clientConnection) {
        connection = clientConnection;
    }

    /**
     * Receives a payload as the other side does: writes it through its registered codec, reads it back and hands
     * the copy to the registered handler with a context whose work runs on the given queue.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(CustomPacketPayload payload, PacketFlow flow, Player player, Executor mainThread) {
        Registration registration = payloads().get(payload.type().id());
        if (registration == null || !registration.flows().contains(flow)) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        }
        RegistryAccess access = player.registryAccess();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        registration.codec().encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) registration.codec().decode(buf);
        registration.handler().handle(copy, new IPayloadContext() {
            public PacketFlow flow() {
                return flow;
            }

            public Player player() {
                return player;
            }

            public CompletableFuture<Void> enqueueWork(Runnable task) {
                return CompletableFuture.runAsync(task, mainThread);
            }
        });
    }

    public static synchronized List<Sent> outbox() {
        return List.copyOf(OUTBOX);
    }
}
