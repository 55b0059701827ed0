// Stand-in for net.neoforged.neoforge.client.event.RegisterMenuScreensEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

public class RegisterMenuScreensEvent {
}
