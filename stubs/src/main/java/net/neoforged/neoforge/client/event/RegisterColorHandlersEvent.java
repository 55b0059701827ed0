// Stand-in for net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RegisterColorHandlersEvent {
    public static class Block {
    }
    public static class Item {
    }
}
