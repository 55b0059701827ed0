// Stand-in for net.minecraft.util.KeyDispatchDataCodec (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

public record KeyDispatchDataCodec<T>() {
}
