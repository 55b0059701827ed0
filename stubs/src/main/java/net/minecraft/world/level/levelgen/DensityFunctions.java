// Stand-in for Minecraft's DensityFunctions (1.21.1 API): the density function types the data names (noise, add, mul, constant).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class DensityFunctions {
    static {
        Registry.register(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "noise", Noise.CODEC.codec());
        Registry.register(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "add", Ap2.ADD.codec());
        Registry.register(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "mul", Ap2.MUL.codec());
        Registry.register(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "constant", Constant.CODEC.codec());
    }

    private DensityFunctions() {}

    public static DensityFunction constant(double value) { return new Constant(value); }

    /** A fixed value; data may write it as a plain number. */
    public record Constant(double value) implements DensityFunction.SimpleFunction {
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.of(Codec.DOUBLE.fieldOf("argument").xmap(Constant::new, Constant::value));
        @Override public double compute(FunctionContext context) { return value; }
        @Override public double minValue() { return value; }
        @Override public double maxValue() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }

    /** A noise sampled at the block, its coordinates scaled; a noise not yet bound to a level's random reads 0. */
    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        static final KeyDispatchDataCodec<Noise> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(i -> i.group(
                NormalNoise.NoiseParameters.CODEC.xmap(DensityFunction.NoiseHolder::new, DensityFunction.NoiseHolder::noiseData).fieldOf("noise").forGetter(Noise::noise),
                Codec.DOUBLE.optionalFieldOf("xz_scale", 1.0).forGetter(Noise::xzScale),
                Codec.DOUBLE.optionalFieldOf("y_scale", 1.0).forGetter(Noise::yScale)).apply(i, Noise::new)));
        @Override public double compute(FunctionContext c) { return noise.getValue(c.blockX() * xzScale, c.blockY() * yScale, c.blockZ() * xzScale); }
        @Override public void fillArray(double[] array, ContextProvider provider) { provider.fillAllDirectly(array, this); }
        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(new Noise(visitor.visitNoise(noise), xzScale, yScale)); }
        @Override public double minValue() { return -maxValue(); }
        @Override public double maxValue() { return noise.maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }

    /** The sum or product of two functions. */
    public record Ap2(boolean sum, DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        static final KeyDispatchDataCodec<Ap2> ADD = of(true), MUL = of(false);
        private static KeyDispatchDataCodec<Ap2> of(boolean sum) {
            return KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(i -> i.group(
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter(Ap2::argument1),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter(Ap2::argument2)).apply(i, (a, b) -> new Ap2(sum, a, b))));
        }
        /**
         * Both arguments are always computed; Minecraft's product skips the second when the first
         * is 0.
         */
        @Override public double compute(FunctionContext c) { return sum ? argument1.compute(c) + argument2.compute(c) : argument1.compute(c) * argument2.compute(c); }
        @Override public void fillArray(double[] array, ContextProvider provider) { provider.fillAllDirectly(array, this); }
        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(new Ap2(sum, argument1.mapAll(visitor), argument2.mapAll(visitor))); }
        @Override public double minValue() { return sum ? argument1.minValue() + argument2.minValue() : Math.min(argument1.minValue() * argument2.maxValue(), argument1.maxValue() * argument2.minValue()); }
        /**
         * For a product this multiplies the two maximums, where Minecraft also weighs the product
         * of the two minimums: with ranges [-2, 1] and [-3, 1] Minecraft gives 6, this gives 1.
         */
        @Override public double maxValue() { return sum ? argument1.maxValue() + argument2.maxValue() : argument1.maxValue() * argument2.maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return sum ? ADD : MUL; }
    }

    /** A function named by its id: it computes through the registered one. */
    public record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        @Override public double compute(FunctionContext c) { return function.value().compute(c); }
        @Override public void fillArray(double[] array, ContextProvider provider) { function.value().fillArray(array, provider); }
        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(new HolderHolder(Holder.direct(function.value().mapAll(visitor)))); }
        @Override public double minValue() { return function.value().minValue(); }
        @Override public double maxValue() { return function.value().maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { throw new UnsupportedOperationException("Calling .codec() on HolderHolder"); }
    }
}
