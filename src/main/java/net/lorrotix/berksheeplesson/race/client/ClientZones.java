package net.lorrotix.berksheeplesson.race.client;

import java.util.List;

import net.lorrotix.berksheeplesson.race.RaceZones;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The zones the server last announced.
 *
 * <p>Cleared when the client's level unloads, so nothing of one level's zones outlives it.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public class ClientZones {

    private static List<RaceZones.Glow> zones = List.of();

    /** The server's answer; an empty list is as real an answer as a full one. */
    public static void accept(List<RaceZones.Glow> incoming) {
        // An immutable copy, so the caller cannot later change what zones() returns; a null
        // element makes this throw.
        zones = List.copyOf(incoming);
    }

    /** The last zones received. */
    public static List<RaceZones.Glow> zones() {
        return zones;
    }

    /** Forgets everything. */
    public static void clear() {
        zones = List.of();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only the level this client is showing; unloading any other level keeps the zones.
        if (event.getLevel().isClientSide() && Minecraft.getInstance().level == event.getLevel()) {
            clear();
        }
    }
}
