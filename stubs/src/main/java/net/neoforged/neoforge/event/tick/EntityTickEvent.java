// Stand-in for net.neoforged.neoforge.event.tick.EntityTickEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
    public static class Pre {
    }
}
