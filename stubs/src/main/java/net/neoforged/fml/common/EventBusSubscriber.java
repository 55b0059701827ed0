// Stand-in for net.neoforged.fml.common.EventBusSubscriber (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    public static class Bus {
    }
}
