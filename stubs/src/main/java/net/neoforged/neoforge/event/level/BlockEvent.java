// Stand-in for net.neoforged.neoforge.event.level.BlockEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
    public static class EntityPlaceEvent {
    }
}
