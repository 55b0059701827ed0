// Stand-in for net.neoforged.neoforge.registries.RegistryBuilder (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Makes a new registry and adds it to the root registry, after the vanilla ones. */
public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Registry<T> create() {
        MappedRegistry<T> registry = new MappedRegistry<>(registryKey);
        Registry.register((Registry) BuiltInRegistries.REGISTRY, registryKey.location(), registry);
        return registry;
    }
}
