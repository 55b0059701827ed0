// Stand-in for Minecraft's IntProvider (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import net.minecraft.util.RandomSource;

/** An int drawn at random each time: a constant, or uniform between two bounds. */
public abstract class IntProvider {
    /** A bare number is a constant; otherwise {"type": "minecraft:uniform", "min_inclusive", "max_inclusive"} or {"type": "minecraft:constant", "value"}. */
    public static final Codec<IntProvider> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(IntProvider p, DynamicOps<T> ops, T prefix) {
            if (p instanceof ConstantInt c) return DataResult.success(ops.createInt(c.getValue()));
            return DataResult.success(ops.createMap(Map.of("type", ops.createString("minecraft:uniform"),
                    "min_inclusive", ops.createInt(p.getMinValue()), "max_inclusive", ops.createInt(p.getMaxValue()))));
        }
        // Reads only bare numbers and the constant and uniform types, matched by how the type
        // string ends. The game's codec looks the type up in its int provider type registry, which
        // also holds biased_to_bottom, clamped, clamped_normal and weighted_list.
        public <T> DataResult<Pair<IntProvider, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Number> n = ops.getNumberValue(input);
            if (n.isSuccess()) return n.map(v -> Pair.of(ConstantInt.of(v.intValue()), ops.empty()));
            return ops.getMap(input).flatMap(m -> {
                String type = m.containsKey("type") ? ops.getStringValue(m.get("type")).result().orElse("") : "";
                if (type.endsWith("constant")) return Codec.INT.parse(ops, m.get("value")).map(v -> Pair.of((IntProvider) ConstantInt.of(v), ops.empty()));
                if (!type.endsWith("uniform")) return DataResult.error(() -> "Unknown int provider type: " + type);
                DataResult<Integer> lo = Codec.INT.parse(ops, m.get("min_inclusive")), hi = Codec.INT.parse(ops, m.get("max_inclusive"));
                return lo.flatMap(a -> hi.flatMap(b -> a <= b ? DataResult.success(Pair.of((IntProvider) UniformInt.of(a, b), ops.empty()))
                        : DataResult.error(() -> "Max must be at least min, min_inclusive: " + a + ", max_inclusive: " + b)));
            });
        }
    };

    public static Codec<IntProvider> codec(int min, int max) {
        return CODEC.validate(p -> p.getMinValue() < min ? DataResult.error(() -> "Value provider too low: " + min + " [" + p.getMinValue() + "-" + p.getMaxValue() + "]")
                : p.getMaxValue() > max ? DataResult.error(() -> "Value provider too high: " + max + " [" + p.getMinValue() + "-" + p.getMaxValue() + "]")
                : DataResult.success(p));
    }

    public abstract int sample(RandomSource random);
    public abstract int getMinValue();
    public abstract int getMaxValue();
}
