// Stand-in for net.neoforged.neoforge.event.EventHooks (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event;

public class EventHooks {
}
