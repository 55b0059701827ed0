// Stand-in for net.minecraft.network.FriendlyByteBuf (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
