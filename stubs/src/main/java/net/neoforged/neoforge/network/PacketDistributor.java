// Stand-in for net.neoforged.neoforge.network.PacketDistributor (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads; the stand-in has no connections, so each send goes to the registry, which hands it to the
 * integrated client's connection when there is one. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Only records the send: the string target names no connection, where NeoForge writes the
     * payload to the server over the client's connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.SERVERBOUND, "server", payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.CLIENTBOUND, player, payload, payloads);
    }

    /**
     * No players are looked up; the level itself is recorded as the send's target, where NeoForge
     * delivers the payload to each player in that dimension.
     */
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.CLIENTBOUND, level, payload, payloads);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.CLIENTBOUND, new NetworkRegistry.Tracking(entity, false), payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.CLIENTBOUND, new NetworkRegistry.Tracking(entity, true), payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.CLIENTBOUND, "all players", payload, payloads);
    }
}
