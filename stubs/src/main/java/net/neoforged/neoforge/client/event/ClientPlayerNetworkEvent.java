// Stand-in for net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingIn {
    }
    public static class LoggingOut {
    }
}
