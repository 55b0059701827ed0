// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
