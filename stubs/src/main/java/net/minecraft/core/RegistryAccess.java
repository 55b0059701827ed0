// Stand-in for Minecraft's RegistryAccess (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(List.of()).freeze();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);
    Stream<RegistryEntry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }
    @Override default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {}

    interface Frozen extends RegistryAccess {}

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> list) { for (Registry<?> r : list) registries.put(r.key(), r); }

        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(r -> new RegistryEntry(r.key(), r));
        }
        /**
         * Returns a view over the same registries and freezes none of them, unlike the game's
         * freeze, which freezes each registry.
         */
        public Frozen freeze() {
            ImmutableRegistryAccess self = this;
            return new Frozen() {
                public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return self.registry(key); }
                public Stream<RegistryEntry<?>> registries() { return self.registries(); }
            };
        }
    }
}
