// Stand-in for net.neoforged.neoforge.client.event.EntityRenderersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {
    }
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
