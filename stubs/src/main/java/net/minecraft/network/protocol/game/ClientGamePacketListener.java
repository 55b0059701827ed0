// Stand-in for Minecraft's ClientGamePacketListener (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
