// Stand-in for DataFixerUpper's Codec (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.PrimitiveCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
            public String toString() { return self + "[flatXmapped]"; }
        };
    }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    default Codec<List<A>> listOf() { return list(this); }
    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            // The prefix is ignored and a new list is built from the encoded elements.
            // DataFixerUpper's list codec adds the elements onto the prefix.
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) s::iterator) {
                        DataResult<A> r = element.parse(ops, t);
                        // Decoding stops at the first element that fails and returns no partial
                        // list. DataFixerUpper reads every element and keeps the ones that decoded
                        // as a partial result.
                        if (r instanceof DataResult.Error<A> e) return DataResult.error(e::message);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }
            public String toString() { return "ListCodec[" + element + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            // The prefix is ignored here too and a new map is built. DataFixerUpper merges the
            // entries into the prefix.
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
                    if (k instanceof DataResult.Error<String> err) return DataResult.error(err::message);
                    if (v.isError()) return v;
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : m.entrySet()) {
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = elementCodec.parse(ops, e.getValue());
                        // Decoding stops at the first key or value that fails and gives no partial
                        // map. DataFixerUpper goes on through the other entries and keeps the good
                        // ones as a partial result.
                        if (k instanceof DataResult.Error<K> err) return DataResult.error(err::message);
                        if (v instanceof DataResult.Error<V> err) return DataResult.error(err::message);
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Pair.of(Map.copyOf(out), ops.empty()));
                });
            }
            public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]"; }
        };
    }

    static <F, S> Codec<com.mojang.datafixers.util.Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(com.mojang.datafixers.util.Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }
            public <T> DataResult<Pair<com.mojang.datafixers.util.Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<com.mojang.datafixers.util.Either<F, S>, T>> f = first.decode(ops, input).map(p -> Pair.of(com.mojang.datafixers.util.Either.left(p.getFirst()), p.getSecond()));
                if (f.isSuccess()) return f;
                return second.decode(ops, input).<Pair<com.mojang.datafixers.util.Either<F, S>, T>>map(p -> Pair.of(com.mojang.datafixers.util.Either.right(p.getFirst()), p.getSecond()))
                        .mapError(e -> f.error().get().message() + "; " + e);
            }
            public String toString() { return "Either[" + first + ", " + second + "]"; }
        };
    }

    /** Reads with the first codec, else with the other; writes with the first. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return primary.encode(input, ops, prefix); }
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = primary.decode(ops, input);
                return r.isSuccess() ? r : ((Codec<A>) alternative).decode(ops, input).mapError(e -> r.error().get().message() + "; " + e);
            }
            public String toString() { return "WithAlternative[" + primary + ", " + alternative + "]"; }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            // The supplier is called again on every encode and decode. DataFixerUpper fetches the
            // delegate once and reuses it.
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return delegate.get().encode(input, ops, prefix); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return delegate.get().decode(ops, input); }
        };
    }

    Codec<Boolean> BOOL = new PrimitiveCodec<>() {
        public String toString() { return "Bool"; }
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
        public <T> T write(DynamicOps<T> ops, Boolean v) { return ops.createBoolean(v); }
    };
    Codec<Byte> BYTE = new PrimitiveCodec<>() {
        public String toString() { return "Byte"; }
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::byteValue); }
        public <T> T write(DynamicOps<T> ops, Byte v) { return ops.createByte(v); }
    };
    Codec<Short> SHORT = new PrimitiveCodec<>() {
        public String toString() { return "Short"; }
        public <T> DataResult<Short> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::shortValue); }
        public <T> T write(DynamicOps<T> ops, Short v) { return ops.createShort(v); }
    };
    Codec<Integer> INT = new PrimitiveCodec<>() {
        public String toString() { return "Int"; }
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
        public <T> T write(DynamicOps<T> ops, Integer v) { return ops.createInt(v); }
    };
    Codec<Long> LONG = new PrimitiveCodec<>() {
        public String toString() { return "Long"; }
        public <T> DataResult<Long> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
        public <T> T write(DynamicOps<T> ops, Long v) { return ops.createLong(v); }
    };
    Codec<Float> FLOAT = new PrimitiveCodec<>() {
        public String toString() { return "Float"; }
        public <T> DataResult<Float> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
        public <T> T write(DynamicOps<T> ops, Float v) { return ops.createFloat(v); }
    };
    Codec<Double> DOUBLE = new PrimitiveCodec<>() {
        public String toString() { return "Double"; }
        public <T> DataResult<Double> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
        public <T> T write(DynamicOps<T> ops, Double v) { return ops.createDouble(v); }
    };
    Codec<String> STRING = new PrimitiveCodec<>() {
        public String toString() { return "String"; }
        public <T> DataResult<String> read(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
        public <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); }
    };

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
    }
    static Codec<Integer> intRange(int min, int max) { return INT.validate(checkRange(min, max)); }
    static Codec<Float> floatRange(float min, float max) { return FLOAT.validate(checkRange(min, max)); }
}
