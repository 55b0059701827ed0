// Stand-in for DataFixerUpper's Either (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {}

    public abstract Optional<L> left();
    public abstract Optional<R> right();
    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public static <L, R> Either<L, R> left(L value) {
        // Each call returns a new anonymous subclass that does not override equals or hashCode, so
        // two lefts or rights holding equal values are not equal here. DataFixerUpper's Left and
        // Right compare their values.
        return new Either<>() {
            public Optional<L> left() { return Optional.of(value); }
            public Optional<R> right() { return Optional.empty(); }
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return l.apply(value); }
            public String toString() { return "Left[" + value + "]"; }
        };
    }
    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            public Optional<L> left() { return Optional.empty(); }
            public Optional<R> right() { return Optional.of(value); }
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return r.apply(value); }
            public String toString() { return "Right[" + value + "]"; }
        };
    }
}
