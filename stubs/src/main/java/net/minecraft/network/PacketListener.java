// Stand-in for Minecraft's PacketListener (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network;

public interface PacketListener {
}
