package net.lorrotix.berksheeplesson.worldgen;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Hands each server level to its island biome source as soon as the level loads.
@Mod.EventBusSubscriber(modid = "berksheepmod")
public final class IslandMountainsWiring {
    private IslandMountainsWiring() {}

    /**
     * Highest priority wires the biome source before lower-priority load handlers run, which may
     * already generate terrain.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLoad(LevelEvent.Load event) {
        // Only levels whose generator uses the island biome source are wired; all others are
        // ignored.
        if (event.getLevel() instanceof ServerLevel level
                && level.m_7726_().m_8481_().m_62218_() instanceof IslandSeaBiomeSource islands) {
            islands.wire(level);
        }
    }
}
