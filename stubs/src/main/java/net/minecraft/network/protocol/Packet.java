// Stand-in for Minecraft's Packet (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
