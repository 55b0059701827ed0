// Stand-in for net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
