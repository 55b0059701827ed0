// Stand-in for Minecraft's StreamCodec (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B b) { return decoder.decode(b); }
            public void encode(B b, V v) { encoder.encode(b, v); }
        };
    }
    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return of((b, v) -> encoder.encode(v, b), decoder);
    }
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((b, v) -> { if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'"); }, b -> value);
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return of((b, o) -> self.encode(b, from.apply(o)), b -> to.apply(self.decode(b)));
    }
    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() { return (StreamCodec<S, V>) this; }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, java.util.function.Function<C, T1> g1, java.util.function.Function<T1, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); }, b -> f.apply(c1.decode(b)));
    }
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, java.util.function.Function<C, T1> g1, StreamCodec<? super B, T2> c2, java.util.function.Function<C, T2> g2, java.util.function.BiFunction<T1, T2, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); }, b -> f.apply(c1.decode(b), c2.decode(b)));
    }
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, java.util.function.Function<C, T1> g1, StreamCodec<? super B, T2> c2, java.util.function.Function<C, T2> g2, StreamCodec<? super B, T3> c3, java.util.function.Function<C, T3> g3, com.mojang.datafixers.util.Function3<T1, T2, T3, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); }, b -> f.apply(c1.decode(b), c2.decode(b), c3.decode(b)));
    }
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, java.util.function.Function<C, T1> g1, StreamCodec<? super B, T2> c2, java.util.function.Function<C, T2> g2, StreamCodec<? super B, T3> c3, java.util.function.Function<C, T3> g3, StreamCodec<? super B, T4> c4, java.util.function.Function<C, T4> g4, com.mojang.datafixers.util.Function4<T1, T2, T3, T4, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); }, b -> f.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b)));
    }
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, java.util.function.Function<C, T1> g1, StreamCodec<? super B, T2> c2, java.util.function.Function<C, T2> g2, StreamCodec<? super B, T3> c3, java.util.function.Function<C, T3> g3, StreamCodec<? super B, T4> c4, java.util.function.Function<C, T4> g4, StreamCodec<? super B, T5> c5, java.util.function.Function<C, T5> g5, com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); }, b -> f.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b)));
    }
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, java.util.function.Function<C, T1> g1, StreamCodec<? super B, T2> c2, java.util.function.Function<C, T2> g2, StreamCodec<? super B, T3> c3, java.util.function.Function<C, T3> g3, StreamCodec<? super B, T4> c4, java.util.function.Function<C, T4> g4, StreamCodec<? super B, T5> c5, java.util.function.Function<C, T5> g5, StreamCodec<? super B, T6> c6, java.util.function.Function<C, T6> g6, com.mojang.datafixers.util.Function6<T1, T2, T3, T4, T5, T6, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); c6.encode(b, g6.apply(v)); }, b -> f.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b)));
    }
}
