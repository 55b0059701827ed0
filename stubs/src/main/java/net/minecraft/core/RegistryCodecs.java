// Stand-in for Minecraft's RegistryCodecs (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class RegistryCodecs {
    /**
     * A "#tag" id, one id, or a list of ids. Elements are looked up in the built-in registry of that key when
     * there is one; otherwise (data-driven registries such as biomes) they become holders that carry the key.
     */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        Codec<Holder<E>> element = ResourceLocation.CODEC.xmap(id -> holder(registryKey, id),
                h -> h.unwrapKey().map(ResourceKey::location).orElseThrow(() -> new IllegalStateException("Unregistered holder " + h)));
        Codec<HolderSet<E>> list = element.listOf().xmap(HolderSet::direct, set -> set.stream().toList());
        Codec<HolderSet<E>> tag = TagKey.hashedCodec(registryKey).xmap(t -> namedSet(registryKey, t),
                set -> set.unwrapKey().orElseThrow(() -> new IllegalStateException("Not a tag set")));
        Codec<HolderSet<E>> single = element.xmap(h -> HolderSet.direct(List.of(h)), set -> set.get(0));
        return new Codec<>() {
            public <T> DataResult<T> encode(HolderSet<E> input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                return input.unwrapKey().isPresent() ? tag.encode(input, ops, prefix) : list.encode(input, ops, prefix);
            }
            public <T> DataResult<com.mojang.datafixers.util.Pair<HolderSet<E>, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                DataResult<com.mojang.datafixers.util.Pair<HolderSet<E>, T>> r = tag.decode(ops, input);
                if (r.isSuccess()) return r;
                r = list.decode(ops, input);
                return r.isSuccess() ? r : single.decode(ops, input);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <E> Registry<E> builtIn(ResourceKey<? extends Registry<E>> key) {
        return (Registry<E>) BuiltInRegistries.REGISTRY.get((ResourceKey) key);
    }
    private static <E> Holder<E> holder(ResourceKey<? extends Registry<E>> registryKey, ResourceLocation id) {
        Registry<E> r = builtIn(registryKey);
        ResourceKey<E> key = ResourceKey.create(registryKey, id);
        if (r != null) return r.getHolder(key).orElseThrow(() -> new IllegalStateException("Unknown element " + key));
        return Holder.Reference.createStandAlone(key);
    }
    private static <E> HolderSet<E> namedSet(ResourceKey<? extends Registry<E>> registryKey, TagKey<E> tag) {
        Registry<E> r = builtIn(registryKey);
        return r != null ? r.getOrCreateTag(tag) : new HolderSet.Named<>(tag);
    }
}
