// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent {
}
