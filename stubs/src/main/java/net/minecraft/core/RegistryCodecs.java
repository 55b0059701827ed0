// Stand-in for Minecraft's RegistryCodecs (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class RegistryCodecs {
    /**
     * A "#tag" id, one id, or a list of ids, found in the registry the ops know (RegistryOps), else in the built-in
     * registry of that key; a registry known to neither gives holders that only carry their key.
     */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        return holderSet(registryKey, RegistryFixedCodec.create(registryKey));
    }
    /** The same, where a list may also hold elements written inline. */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return holderSet(registryKey, RegistryFileCodec.create(registryKey, elementCodec));
    }

    private static <E> Codec<HolderSet<E>> holderSet(ResourceKey<? extends Registry<E>> registryKey, Codec<Holder<E>> resolved) {
        Codec<Holder<E>> element = new Codec<>() {
            public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) { return resolved.encode(input, ops, prefix); }
            public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
                if (RegistryFixedCodec.getter(ops, registryKey).isPresent()) return resolved.decode(ops, input);
                return net.minecraft.resources.ResourceLocation.CODEC.parse(ops, input)
                        .map(id -> Pair.of(Holder.Reference.createStandAlone(ResourceKey.create(registryKey, id)), ops.empty()));
            }
        };
        Codec<HolderSet<E>> list = element.listOf().xmap(HolderSet::direct, set -> set.stream().toList());
        Codec<HolderSet<E>> single = element.xmap(h -> HolderSet.direct(List.of(h)), set -> set.get(0));
        Codec<TagKey<E>> tag = TagKey.hashedCodec(registryKey);
        return new Codec<>() {
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                return input.unwrapKey().isPresent() ? tag.encode(input.unwrapKey().get(), ops, prefix) : list.encode(input, ops, prefix);
            }
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<TagKey<E>> t = tag.parse(ops, input);
                if (t.isSuccess()) {
                    Optional<HolderGetter<E>> getter = RegistryFixedCodec.getter(ops, registryKey);
                    HolderSet<E> named = getter.flatMap(g -> g.get(t.getOrThrow())).<HolderSet<E>>map(n -> n)
                            .orElseGet(() -> namedSet(registryKey, t.getOrThrow()));
                    return DataResult.success(Pair.of(named, ops.empty()));
                }
                DataResult<Pair<HolderSet<E>, T>> r = list.decode(ops, input);
                return r.isSuccess() || ops.getStream(input).isSuccess() ? r : single.decode(ops, input);
            }
        };
    }

    /** A tag of a built-in registry (its members bound when tags load); a loose named set for any other registry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <E> HolderSet<E> namedSet(ResourceKey<? extends Registry<E>> registryKey, TagKey<E> tag) {
        Registry<E> r = (Registry<E>) net.minecraft.core.registries.BuiltInRegistries.REGISTRY.get((ResourceKey) registryKey);
        return r != null ? r.getOrCreateTag(tag) : new HolderSet.Named<>(tag);
    }
}
