// Stand-in for Minecraft's RegistryOps (1.21.1 API): only what berksheepmod calls.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/** A format plus the registries that ids in the data resolve against (holders, tags). */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate instanceof RegistryOps<T> r ? r.delegate : delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    /** The look-up of one registry, when these ops know it. */
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return lookupProvider.<E>lookup(registryKey).map(l -> l);
    }

    /** A record field that reads nothing and hands the codec the look-up of a registry. */
    public static <E, O> RecordCodecBuilder<O, HolderGetter<E>> retrieveGetter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return new MapCodec<HolderGetter<E>>() {
            public <T> DataResult<HolderGetter<E>> decode(DynamicOps<T> ops, Map<String, T> input) {
                // On success this gives only the getter, while the game's RegistryOps also passes
                // the registry's elements lifecycle with it.
                return ops instanceof RegistryOps<T> r ? r.<E>getter(registryKey).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry: " + registryKey)) : DataResult.error(() -> "Not a registry ops");
            }
            public <T> DataResult<Map<String, T>> encode(HolderGetter<E> input, DynamicOps<T> ops, Map<String, T> prefix) { return DataResult.success(prefix); }
        }.forGetter(o -> null);
    }

    /** A record field that reads nothing and hands the codec one registry element. */
    public static <E, O> RecordCodecBuilder<O, Holder.Reference<E>> retrieveElement(ResourceKey<E> key) {
        ResourceKey<? extends Registry<E>> registryKey = ResourceKey.createRegistryKey(key.registry());
        return new MapCodec<Holder.Reference<E>>() {
            public <T> DataResult<Holder.Reference<E>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return ops instanceof RegistryOps<T> r ? r.<E>getter(registryKey).flatMap(g -> g.get(key)).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Can't find value: " + key)) : DataResult.error(() -> "Not a registry ops");
            }
            public <T> DataResult<Map<String, T>> encode(Holder.Reference<E> input, DynamicOps<T> ops, Map<String, T> prefix) { return DataResult.success(prefix); }
        }.forGetter(o -> null);
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public T createNumeric(Number n) { return delegate.createNumeric(n); }
    @Override public T createString(String s) { return delegate.createString(s); }
    @Override public T createBoolean(boolean b) { return delegate.createBoolean(b); }
    @Override public T createList(Stream<T> values) { return delegate.createList(values); }
    @Override public T createMap(Map<String, T> entries) { return delegate.createMap(entries); }
    @Override public T createInt(int v) { return delegate.createInt(v); }
    @Override public T createLong(long v) { return delegate.createLong(v); }
    @Override public T createFloat(float v) { return delegate.createFloat(v); }
    @Override public T createDouble(double v) { return delegate.createDouble(v); }
    @Override public T createByte(byte v) { return delegate.createByte(v); }
    @Override public T createShort(short v) { return delegate.createShort(v); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
}
