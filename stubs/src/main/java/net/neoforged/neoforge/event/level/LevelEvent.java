// Stand-in for net.neoforged.neoforge.event.level.LevelEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.level;

public class LevelEvent {
    public static class Unload {
    }
}
