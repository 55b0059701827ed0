// Stand-in for net.neoforged.neoforge.network.registration.NetworkRegistry (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Host side: the payload types the mods registered, and what was sent (there are no connections). */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final List<Sent> OUTBOX = new ArrayList<>();

    private NetworkRegistry() {
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            String version, boolean optional, List<PacketFlow> flows) {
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
        OUTBOX.add(new Sent(flow, target, payload));
        for (CustomPacketPayload p : more) OUTBOX.add(new Sent(flow, target, p));
    }

    public static synchronized List<Sent> outbox() {
        return List.copyOf(OUTBOX);
    }
}
