// Stand-in for Minecraft's TagKey (1.21.1 API): only what berksheepmod calls.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Makes a fresh key on each call, while the game interns keys, so equal keys there are also
     * the same object.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }
    /** Plain ids ("ns:path"). */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }
    /** Ids written with a leading '#'. */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(s -> s.startsWith("#") ? ResourceLocation.read(s.substring(1)).map(id -> create(registry, id))
                : com.mojang.serialization.DataResult.error(() -> "Not a tag id"), t -> "#" + t.location);
    }
    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry == other; }
    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> other) {
        return isFor(other) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
