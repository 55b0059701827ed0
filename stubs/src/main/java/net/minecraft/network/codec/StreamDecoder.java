// Stand-in for Minecraft's StreamDecoder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
