// Stand-in for net.neoforged.fml.ModLoader (NeoForge 21.1): posting an event on the mod buses.
package net.neoforged.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private static final List<IEventBus> MOD_BUSES = new CopyOnWriteArrayList<>();

    private ModLoader() {}

    /** The loader hands over each mod bus it builds. */
    public static void addModBus(IEventBus bus) {
        MOD_BUSES.add(bus);
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
    }
}
