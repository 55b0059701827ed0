// Stand-in for net.neoforged.neoforge.event.server.ServerStoppingEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
