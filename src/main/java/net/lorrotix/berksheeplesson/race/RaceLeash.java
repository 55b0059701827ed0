/*
 * Every 20 server ticks, walks each level's roster of signed-on players and releases anyone online
 * who has strayed beyond LEASH blocks of their horn and of every station or component on the
 * horn's signal channel. Strays are withdrawn from their race, taken off the roster and told on
 * the action bar, and the roster is resent to clients once per sweep that released anyone.
 */
package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The leash: step too far away from your horn and you are released.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class RaceLeash {

    private RaceLeash() {}

    /** How far you can be from the horn and still be playing it. */
    public static final int LEASH = 70;

    // Checked once a second.
    private static final int EVERY = 20;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        // Runs on ticks 0, 20, 40 and so on, skipping the nineteen between.
        if (server.getTickCount() % EVERY != 0) return;

        for (ServerLevel level : server.getAllLevels()) {
            sweep(server, level);
        }
    }

    private static void sweep(MinecraftServer server, ServerLevel level) {
        RaceRoster roster = RaceRoster.get(level);

        var entries = roster.signedOn();
        if (entries.isEmpty()) return;

        // Strays are gathered first and released only after the loop, so the roster entries being
        // walked are not changed under it.
        List<UUID> lost = new ArrayList<>();

        for (var entry : entries.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Offline players are skipped.
            if (player == null) continue;

            // A player standing in a different level from this roster's also fails near, so they
            // are released too.
            if (!near(level, player, entry.getValue().horn(), LEASH)) {
                lost.add(entry.getKey());
            }
        }
        if (lost.isEmpty()) return;

        for (UUID id : lost) {
            Races.withdraw(level, id);
            roster.release(id);

            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable("message.berksheepmod.race.wandered", LEASH), true);
            }
        }

        net.lorrotix.berksheeplesson.race.RaceNetwork.sendRoster(level);
    }

    /**
     * Within {@code blocks} of horn, station or signal component, on the same
     * level.
     */
    static boolean near(ServerLevel level, ServerPlayer player, BlockPos horn, int blocks) {
        if (player.level() != level) return false;
        // Squared once as a long so comparisons need no square root: 70 gives 4900, and an offset
        // of 50 on x and 50 on z is 5000, outside the leash though each axis is under 70.
        long limit = (long) blocks * blocks;
        if (player.blockPosition().distSqr(horn) <= limit) return true;

        SignalChannel channel = SignalChannel.under(level, horn);
        // With no channel under the horn, only the horn itself counts.
        if (channel.isEmpty()) return false;

        for (var member : SignalNetwork.get(level).membersOn(level, channel)) {
            if (player.blockPosition().distSqr(member.station()) <= limit) return true;
            BlockPos component = member.component();
            if (component != null && player.blockPosition().distSqr(component) <= limit) {
                return true;
            }
        }
        return false;
    }
}
