// Stand-in for Minecraft's DensityFunction (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryFileCodec;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    /** A density function written out: its type's id under "type", or a plain number for a constant. */
    Codec<DensityFunction> DIRECT_CODEC = Codec.lazyInitialized(() -> {
        Codec<DensityFunction> typed = BuiltInRegistries.DENSITY_FUNCTION_TYPE.byNameCodec().dispatch("type", f -> f.codec().codec(), c -> c);
        return new Codec<DensityFunction>() {
            @Override public <T> DataResult<com.mojang.datafixers.util.Pair<DensityFunction, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                DataResult<Number> number = ops.getNumberValue(input);
                return number.isSuccess() ? DataResult.success(com.mojang.datafixers.util.Pair.of(DensityFunctions.constant(number.getOrThrow().doubleValue()), ops.empty()))
                        : typed.decode(ops, input);
            }
            // Every function, a constant too, is written as a typed object here, where Minecraft
            // writes a constant as a plain number.
            @Override public <T> DataResult<T> encode(DensityFunction input, com.mojang.serialization.DynamicOps<T> ops, T prefix) { return typed.encode(input, ops, prefix); }
        };
    });
    /** A density function named by its id (resolved in the registry the data loads into) or written inline. */
    Codec<Holder<DensityFunction>> CODEC = Codec.withAlternative(Codec.DOUBLE.xmap(v -> Holder.direct(DensityFunctions.constant(v)), h -> h.value().compute(new SinglePointContext(0, 0, 0))),
            RegistryFileCodec.create(Registries.DENSITY_FUNCTION, DIRECT_CODEC));
    /** An argument of another function: a named one computes through its holder. */
    Codec<DensityFunction> HOLDER_HELPER_CODEC = CODEC.xmap(h -> h instanceof Holder.Direct<DensityFunction> d ? d.value() : new DensityFunctions.HolderHolder(h),
            f -> f instanceof DensityFunctions.HolderHolder h ? h.function() : Holder.direct(f));

    double compute(FunctionContext context);

    void fillArray(double[] array, ContextProvider provider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();
        int blockY();
        int blockZ();

        default Blender getBlender() { return Blender.empty(); }
    }

    interface ContextProvider {
        FunctionContext forIndex(int index);
        void fillAllDirectly(double[] array, DensityFunction function);
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface SimpleFunction extends DensityFunction {
        @Override default void fillArray(double[] array, ContextProvider provider) { provider.fillAllDirectly(array, this); }

        @Override default DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder holder) { return holder; }
    }

    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, NormalNoise noise) {
        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }

        public double getValue(double x, double y, double z) { return noise == null ? 0.0 : noise.getValue(x, y, z); }

        /**
         * A bound noise gives the count of its amplitudes here, where Minecraft asks the noise for
         * its own maxValue.
         */
        public double maxValue() { return noise == null ? 2.0 : noise.parameters().amplitudes().size(); }
    }
}
