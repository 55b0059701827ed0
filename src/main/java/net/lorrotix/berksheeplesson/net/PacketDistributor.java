/*
 * Exposes NeoForge's static send methods as typed recipient selectors. Each constant holds a
 * BiConsumer that takes a recipient value and a payload. Calling with or noArg binds that value
 * into a PacketTarget, whose send consumer SimpleChannel.send then feeds the encoded payload. The
 * recipient supplier runs only when the target sends, not when it is built.
 */
package net.lorrotix.berksheeplesson.net;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor<T> {

    /**
     * Receives the bound recipient value, which is null when the target was made through noArg,
     * together with the payload to deliver.
     */
    private final BiConsumer<T, CustomPacketPayload> sender;

    private PacketDistributor(final BiConsumer<T, CustomPacketPayload> sender) {
        this.sender = sender;
    }

    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((p, m) -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, m));

    public static final PacketDistributor<Entity> TRACKING_ENTITY =
            new PacketDistributor<>(
                    (e, m) -> net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(e, m));

    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((e, m) -> net.neoforged.neoforge.network.PacketDistributor
                    .sendToPlayersTrackingEntityAndSelf(e, m));

    public static final PacketDistributor<ResourceKey<Level>> DIMENSION =
            new PacketDistributor<>((key, m) -> {
                final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // With no running server, or no level for the key, the payload is dropped without
                // any error.
                final ServerLevel level = server == null ? null : server.getLevel(key);
                if (level != null) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayersInDimension(level, m);
                }
            });

    /**
     * The recipient value is ignored, so this constant is meant to be used through noArg.
     */
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>((v, m) -> net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(m));

    public PacketTarget with(final Supplier<T> target) {
        // target.get() is called on each send, so a kept PacketTarget reaches whatever recipient
        // the supplier returns at that moment.
        return new PacketTarget(m -> this.sender.accept(target.get(), m));
    }

    /**
     * Binds null as the recipient, which only suits senders that ignore the value, such as ALL.
     */
    public PacketTarget noArg() {
        return new PacketTarget(m -> this.sender.accept(null, m));
    }

    public record PacketTarget(Consumer<CustomPacketPayload> send) {}
}
