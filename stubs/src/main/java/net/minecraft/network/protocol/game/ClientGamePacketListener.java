// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
