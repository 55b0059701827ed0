package net.lorrotix.berksheeplesson.race;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Warns an outcast that they are near a running race.
 *
 * <p>Once a second every level with a running horn is swept; an outcast near one of its horns gets
 * an action-bar message, repeated at most every {@link #AGAIN} ticks while they stay near.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class OutcastWarning {

    /** How close to a running horn counts. */
    public static final int WARN = 40;

    /** How long before anyone is told again, in ticks. Thirty seconds. */
    private static final int AGAIN = 600;

    /** How often the world is looked at. It does not need to be every tick. */
    private static final int EVERY = 20;

    /**
     * Game time each player was last warned. Entries are removed when a player leaves the outcast
     * role, leaves the area, or logs out.
     */
    private static final Map<UUID, Long> told = new HashMap<>();

    private OutcastWarning() { }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        // Runs once every 20 server ticks, that is, once a second.
        if (server.getTickCount() % EVERY != 0) return;
        for (var level : server.getAllLevels()) sweep(level);
    }

    private static void sweep(ServerLevel level) {
        var running = Races.get(level).runningHorns();
        if (running.isEmpty()) {
            // Nothing is running here, so everyone in this level is forgotten and warned afresh
            // the next time a race runs.
            level.players().forEach(player -> told.remove(player.getUUID()));
            return;
        }

        var roster = RaceRoster.get(level);
        long now = level.getGameTime();
        for (var player : level.players()) {
            if (roster.role(player.getUUID()) != Participation.OUTCAST) {
                // Not an outcast. Forgotten, so that one who becomes an outcast again is warned again.
                told.remove(player.getUUID());
                continue;
            }
            if (!nearAny(level, player, running)) {
                // Clear. Forgotten, so that they are told again the next time they walk into it.
                told.remove(player.getUUID());
                continue;
            }
            var last = told.get(player.getUUID());
            // Told at 1000, a player is told again no earlier than 1600. Because sweeps come every
            // 20 ticks, it is the first sweep at or after that time.
            if (last != null && now - last < AGAIN) continue;

            told.put(player.getUUID(), now);
            // true sends the message to the action bar rather than to chat.
            player.displayClientMessage(Component.translatable("message.berksheepmod.race.outcast_near"), true);
        }
    }

    /** Whether the player is within {@link #WARN} of any of these horns. */
    private static boolean nearAny(ServerLevel level, ServerPlayer player, Set<BlockPos> horns) {
        for (var horn : horns) {
            if (RaceLeash.near(level, player, horn, WARN)) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Forgotten with the player, so that the memory does not grow with every player there has
        // ever been.
        told.remove(event.getEntity().getUUID());
    }
}
