// Stand-in for net.neoforged.neoforge.event.server.ServerStartingEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
