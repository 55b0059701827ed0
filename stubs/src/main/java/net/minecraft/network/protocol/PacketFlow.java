// Stand-in for net.minecraft.network.protocol.PacketFlow (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.protocol;

public enum PacketFlow {
    ;
}
