// Stand-in for net.minecraft.network.codec.StreamCodec (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.codec;

public interface StreamCodec<T, U> {
}
