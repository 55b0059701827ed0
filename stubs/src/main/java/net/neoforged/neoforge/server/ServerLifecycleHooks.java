// Stand-in for net.neoforged.neoforge.server.ServerLifecycleHooks (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
