// Stand-in for net.neoforged.neoforge.common.NeoForge (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    /** The game bus: game events (ticks, entities, players, server, commands); never mod-bus events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " is a mod-bus event and cannot go on the game bus");
                }
            })
            .build();
}
