// Stand-in for Minecraft's DefaultedMappedRegistry (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override public ResourceLocation getDefaultKey() { return defaultKey; }
    @Override public T get(ResourceLocation id) {
        T v = id == null ? null : super.get(id);
        return v != null ? v : super.get(defaultKey);
    }
    /**
     * An unknown key gives the default entry in this stub; in Minecraft, lookup by ResourceKey has
     * no such fallback and gives null.
     */
    @Override public T get(ResourceKey<T> key) {
        T v = key == null ? null : super.get(key);
        return v != null ? v : super.get(defaultKey);
    }
    @Override public java.util.Optional<T> getOptional(ResourceLocation id) { return java.util.Optional.ofNullable(super.get(id)); }
    @Override public java.util.Optional<T> getOptional(ResourceKey<T> key) { return java.util.Optional.ofNullable(super.get(key)); }
    @Override public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
    @Override public T byId(int id) {
        T v = super.byId(id);
        return v != null ? v : super.get(defaultKey);
    }
}
