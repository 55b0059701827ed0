// Stand-in for Minecraft's MappedRegistry (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry in insertion order: id, key and holder per value, plus named tags. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    // Holders handed out (by data that refers to them) before their element is registered.
    private final Map<ResourceKey<T>, Holder.Reference<T>> pending = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Accepts entries at any time because this stub has no frozen state. The game's MappedRegistry
     * throws once frozen and also takes registration info.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (value == null) throw new NullPointerException("Can't register null in " + key + " under " + k);
        if (byKey.containsKey(k)) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        Holder.Reference<T> ref = pending.remove(k);
        if (ref != null) ref.bindValue(value);
        else ref = new Holder.Reference<>(k, value) {};
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(k.location(), ref);
        byKey.put(k, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** The holder of a key, created unbound when nothing is registered under it yet (data read in any order). */
    public synchronized Holder.Reference<T> getOrCreateHolderOrThrow(ResourceKey<T> k) {
        Holder.Reference<T> r = byKey.get(k);
        return r != null ? r : pending.computeIfAbsent(k, x -> new Holder.Reference<>(x, null) {});
    }
    /** The keys that data referred to and that no file or code registered. */
    public Set<ResourceKey<T>> unboundKeys() { return Collections.unmodifiableSet(pending.keySet()); }
    /** A look-up for data being read into this registry: it hands out holders and tags that are bound later. */
    public HolderLookup.RegistryLookup<T> createRegistrationLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            public Stream<Holder.Reference<T>> listElements() { return self.holders(); }
            public Stream<HolderSet.Named<T>> listTags() { return self.getTagNames().map(self::getOrCreateTag); }
            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return Optional.of(getOrCreateHolderOrThrow(k)); }
            public Optional<HolderSet.Named<T>> get(TagKey<T> t) { return Optional.of(getOrCreateTag(t)); }
        };
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public int size() { return byId.size(); }
    @Override public void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }
    @Override public T get(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(aliases.getOrDefault(id, id)); return r == null ? null : r.value(); }
    @Override public T get(ResourceKey<T> k) { Holder.Reference<T> r = byKey.get(k); return r == null ? null : r.value(); }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(aliases.getOrDefault(id, id)); }
    @Override public boolean containsKey(ResourceKey<T> k) { return byKey.containsKey(k); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byKey.forEach((k, r) -> m.put(k, r.value()));
        return Collections.unmodifiableSet(m.entrySet());
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId).stream(); }
    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) { return tags.computeIfAbsent(tag, HolderSet.Named::new); }
    @Override public Stream<TagKey<T>> getTagNames() { return new ArrayList<>(tags.keySet()).stream(); }
    @Override public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> per = new IdentityHashMap<>();
        // Starts each holder from the tags it already has, so old tags are kept and new ones are
        // added. The game's bindTags starts every holder from an empty list, which replaces its
        // tags.
        for (Holder.Reference<T> r : byId) per.put(r, new java.util.HashSet<>(r.tags().collect(Collectors.toSet())));
        newTags.forEach((tag, members) -> {
            getOrCreateTag(tag).bind(members);
            // Skips, without error, members that are not references registered here, where the
            // game throws for holders from outside the registry.
            for (Holder<T> h : members) if (h instanceof Holder.Reference<T> r && per.containsKey(r)) per.get(r).add(tag);
        });
        per.forEach(Holder.Reference::bindTags);
    }
    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + " (" + size() + ")]"; }
}
