package net.lorrotix.berksheeplesson.cap;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * The value a {@link Capability} gives for one entity, or none when the trait doesn't apply.
 */
public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final T value;

    private LazyOptional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** A null value gives the empty optional. */
    public static <T> LazyOptional<T> of(@Nullable T value) {
        return value == null ? empty() : new LazyOptional<>(value);
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) consumer.accept(value);
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(value);
    }

    /** Empty when this is empty or the mapper returns null. */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return value == null ? empty() : of(mapper.apply(value));
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
