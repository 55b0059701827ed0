// Stand-in for Minecraft's KeyDispatchDataCodec (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public record KeyDispatchDataCodec<A>(MapCodec<A> codec) {
    public static <A> KeyDispatchDataCodec<A> of(MapCodec<A> codec) { return new KeyDispatchDataCodec<>(codec); }
    public static <A> KeyDispatchDataCodec<A> of(Codec<A> codec) { return new KeyDispatchDataCodec<>(MapCodec.assumeMapUnsafe(codec)); }
}
