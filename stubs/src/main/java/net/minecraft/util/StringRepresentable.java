// Stand-in for Minecraft's StringRepresentable (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Reads and writes an enum constant by its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();

        public EnumCodec(E[] values) { for (E e : values) byName.put(e.getSerializedName(), e); }

        public E byName(String name) { return byName.get(name); }
        public E byName(String name, E fallback) { return byName.getOrDefault(name, fallback); }

        /**
         * Always writes and reads the serialized name, whereas the game's enum codec writes and
         * reads the ordinal instead when the DynamicOps are compressed.
         */
        @Override public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createString(input.getSerializedName())); }
        @Override public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(s -> {
                E e = byName.get(s);
                return e == null ? DataResult.error(() -> "Unknown element name: " + s) : DataResult.success(Pair.of(e, ops.empty()));
            });
        }
    }
}
