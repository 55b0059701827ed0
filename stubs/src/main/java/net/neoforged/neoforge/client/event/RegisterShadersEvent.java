// Stand-in for net.neoforged.neoforge.client.event.RegisterShadersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RegisterShadersEvent {
}
