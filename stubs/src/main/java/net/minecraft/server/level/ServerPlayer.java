// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
