// Stand-in for Minecraft's Holder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean isBound();
    Optional<ResourceKey<T>> unwrapKey();

    default Stream<TagKey<T>> tags() { return Stream.empty(); }
    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }
    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }
    default boolean is(Predicate<ResourceKey<T>> test) { return unwrapKey().map(test::test).orElse(false); }
    default boolean is(Holder<T> other) { return unwrapKey().isPresent() ? unwrapKey().equals(other.unwrapKey()) : value() == other.value(); }
    default Kind kind() { return unwrapKey().isPresent() ? Kind.REFERENCE : Kind.DIRECT; }
    /** NeoForge's addition: the key, or null for a direct holder. */
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public String toString() { return "Direct{" + value + "}"; }
    }

    /** A registry entry: its key, the value once bound, and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        /**
         * Takes only the key, whereas the game's createStandAlone also takes the registry owner.
         * The holder starts with no value and no tags, so value() throws until bindValue runs.
         */
        public static <T> Reference<T> createStandAlone(ResourceKey<T> key) { return new Reference<>(key, null); }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "'");
            return key;
        }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }
        @Override public boolean isBound() { return value != null; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        public void bindTags(Set<TagKey<T>> t) { this.tags = Set.copyOf(t); }
        void bindValue(T v) { this.value = v; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
