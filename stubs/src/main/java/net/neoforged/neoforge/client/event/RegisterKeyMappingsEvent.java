// Stand-in for net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent {
}
