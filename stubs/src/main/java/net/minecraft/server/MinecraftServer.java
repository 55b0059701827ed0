// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

public class MinecraftServer {
}
