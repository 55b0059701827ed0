// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
