// Stand-in for net.neoforged.neoforge.event.tick.PlayerTickEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
    public static class Post {
    }
}
