// Stand-in for net.neoforged.neoforge.event.server.ServerAboutToStartEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
