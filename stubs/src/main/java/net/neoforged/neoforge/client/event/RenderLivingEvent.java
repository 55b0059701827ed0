// Stand-in for net.neoforged.neoforge.client.event.RenderLivingEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RenderLivingEvent {
    public static class Pre<T, U> {
    }
}
