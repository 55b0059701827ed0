// Stand-in for net.neoforged.neoforge.client.event.ViewportEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
    public static class ComputeCameraAngles {
    }
    public static class RenderFog {
    }
}
