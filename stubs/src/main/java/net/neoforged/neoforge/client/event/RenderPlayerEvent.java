// Stand-in for net.neoforged.neoforge.client.event.RenderPlayerEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RenderPlayerEvent {
    public static class Pre {
    }
}
