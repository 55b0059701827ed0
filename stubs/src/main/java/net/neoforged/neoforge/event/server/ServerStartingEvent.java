// Stand-in for net.neoforged.neoforge.event.server.ServerStartingEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
