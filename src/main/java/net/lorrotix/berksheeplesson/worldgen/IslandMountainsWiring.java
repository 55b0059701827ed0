/*
 * Listens for level-load events and, when a server level's chunk generator uses an
 * IslandSeaBiomeSource, calls wire on that source with the level.
 */
package net.lorrotix.berksheeplesson.worldgen;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

// Hands each server level to its island biome source as soon as the level loads.
@EventBusSubscriber(modid = "berksheepmod")
public final class IslandMountainsWiring {
    private IslandMountainsWiring() {}

    /**
     * HIGHEST priority runs this handler before lower-priority listeners of the same load event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLoad(LevelEvent.Load event) {
        // Client-side levels, and levels whose generator uses any other biome source, are skipped
        // without action.
        if (event.getLevel() instanceof ServerLevel level
                && level.getChunkSource().getGenerator().getBiomeSource() instanceof IslandSeaBiomeSource islands) {
            islands.wire(level);
        }
    }
}
