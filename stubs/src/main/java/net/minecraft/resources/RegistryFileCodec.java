// Stand-in for Minecraft's RegistryFileCodec (1.21.1 API): only what berksheepmod calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

/** A holder written either as the id of a registry element or as the element itself, inline. */
public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;
    private final boolean allowInline;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
        this.allowInline = allowInline;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return create(registryKey, elementCodec, true);
    }
    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        return new RegistryFileCodec<>(registryKey, elementCodec, allowInline);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // A keyed holder becomes its id under any ops; Minecraft does that only with registry ops
        // owning this registry, else writes the element.
        if (input.unwrapKey().isPresent()) return DataResult.success(ops.createString(input.unwrapKey().get().location().toString()));
        return elementCodec.encode(input.value(), ops, prefix);
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        // Plain ops read a string as an id too, where Minecraft decodes the element inline.
        if (ops.getStringValue(input).isSuccess()) return RegistryFixedCodec.create(registryKey).decode(ops, input);
        if (!allowInline) return DataResult.error(() -> "Inline definitions not allowed here");
        return elementCodec.decode(ops, input).map(p -> Pair.of(Holder.direct(p.getFirst()), p.getSecond()));
    }

    @Override public String toString() { return "RegistryFileCodec[" + registryKey + " " + elementCodec + "]"; }
}
