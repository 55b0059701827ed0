// Stand-in for Minecraft's RegistryFixedCodec (1.21.1 API): only what berksheepmod calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** A holder written as its id, found in the registry the ops know (else in the built-in one of that key). */
public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) { this.registryKey = registryKey; }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) { return new RegistryFixedCodec<>(registryKey); }

    /** The look-up of a registry: the one the ops carry, else the built-in registry of that key. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <E> Optional<HolderGetter<E>> getter(DynamicOps<?> ops, ResourceKey<? extends Registry<? extends E>> registryKey) {
        if (ops instanceof RegistryOps<?> r) {
            Optional<HolderGetter<E>> g = r.getter(registryKey);
            if (g.isPresent()) return g;
        }
        // The built-in fallback is the stub's own; Minecraft's codec fails when the ops are not
        // registry ops or lack this registry.
        Registry<E> builtIn = (Registry<E>) BuiltInRegistries.REGISTRY.get((ResourceKey) registryKey);
        return Optional.ofNullable(builtIn).map(Registry::asLookup);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // Any ops get the id; Minecraft's encode needs registry ops that own this registry.
        return input.unwrapKey().map(k -> DataResult.success(ops.createString(k.location().toString())))
                .orElseGet(() -> DataResult.error(() -> "Elements from registry " + registryKey + " can't be written inline"));
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ResourceLocation.CODEC.parse(ops, input).flatMap(id -> {
            ResourceKey<E> key = ResourceKey.create(registryKey, id);
            Optional<HolderGetter<E>> getter = getter(ops, registryKey);
            if (getter.isEmpty()) return DataResult.error(() -> "Registry does not exist: " + registryKey);
            return getter.get().get(key).<DataResult<Pair<Holder<E>, T>>>map(h -> DataResult.success(Pair.of(h, ops.empty())))
                    .orElseGet(() -> DataResult.error(() -> "Failed to get element " + key));
        });
    }

    @Override public String toString() { return "RegistryFixedCodec[" + registryKey + "]"; }
}
