// Stand-in for DataFixerUpper's DataResult (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) { return new Success<>(value); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }

    Optional<R> result();
    Optional<Error<R>> error();
    <R2> DataResult<R2> map(Function<? super R, ? extends R2> f);
    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f);
    DataResult<R> mapError(Function<String, String> f);

    default boolean isSuccess() { return this instanceof Success; }
    default boolean isError() { return this instanceof Error; }
    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) throw exception.apply(e.message());
        return ((Success<R>) this).value();
    }
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) { onError.accept(e.message()); return e.partialValue(); }
        return result();
    }
    default Optional<R> resultOrPartial() { return this instanceof Error<R> e ? e.partialValue() : result(); }
    default R orElse(R other) { return result().orElse(other); }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.ofNullable(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) { return new Success<>(f.apply(value)); }
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) { return f.apply(value); }
        public DataResult<R> mapError(Function<String, String> f) { return this; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        public Optional<R> result() { return Optional.empty(); }
        public Optional<Error<R>> error() { return Optional.of(this); }
        public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) { return new Error<>(messageSupplier, partialValue.map(f)); }
        /**
         * Any partial value is dropped and the function is never run. DataFixerUpper applies the
         * function to the partial value when there is one and keeps its result as the new partial.
         */
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) { return new Error<>(messageSupplier, Optional.empty()); }
        public DataResult<R> mapError(Function<String, String> f) { return new Error<>(() -> f.apply(message()), partialValue); }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
