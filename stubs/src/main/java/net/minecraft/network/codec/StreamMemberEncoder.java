// Stand-in for Minecraft's StreamMemberEncoder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
