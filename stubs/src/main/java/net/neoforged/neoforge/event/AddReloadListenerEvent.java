// Stand-in for net.neoforged.neoforge.event.AddReloadListenerEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event;

public class AddReloadListenerEvent {
}
