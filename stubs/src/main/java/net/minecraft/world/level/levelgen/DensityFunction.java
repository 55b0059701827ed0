// Stand-in for Minecraft's DensityFunction (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    /** A reference to a registered density function: it resolves only through a registry, which the stand-in's codecs don't carry. */
    Codec<Holder<DensityFunction>> CODEC = ResourceKey.codec(Registries.DENSITY_FUNCTION).flatXmap(
            key -> DataResult.error(() -> "No registry to resolve " + key),
            holder -> holder.unwrapKey().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unregistered density function")));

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

        public double maxValue() { return noise == null ? 2.0 : noise.parameters().amplitudes().size(); }
    }
}
