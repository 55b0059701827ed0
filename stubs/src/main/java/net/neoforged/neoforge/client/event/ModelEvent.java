// Stand-in for net.neoforged.neoforge.client.event.ModelEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
    public static class BakingCompleted {
    }
    public static class ModifyBakingResult {
    }
    public static class RegisterAdditional {
    }
}
