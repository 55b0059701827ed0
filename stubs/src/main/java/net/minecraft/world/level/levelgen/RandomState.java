// Stand-in for Minecraft's RandomState (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction.FunctionContext;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;
    private final HolderGetter<NormalNoise.NoiseParameters> noises;
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> noiseCache = new ConcurrentHashMap<>();
    private final Climate.Sampler sampler;

    private RandomState(HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.seed = seed;
        this.noises = noises;
        // The game builds this sampler from the settings' noise router; here the climate values
        // come from fixed noises salted 1 to 5 plus a depth that falls with y, and there are no
        // spawn targets.
        this.sampler = new Climate.Sampler(climate(seed, 1, 0.25), climate(seed, 2, 0.25), climate(seed, 3, 1.0),
                climate(seed, 4, 0.25), depth(), climate(seed, 5, 0.25), List.of());
    }

    public static RandomState create(HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(noises, seed);
    }

    private static DensityFunction climate(long seed, int salt, double scale) {
        NormalNoise noise = NormalNoise.create(new XoroshiroRandomSource(seed ^ salt * 0x9E3779B97F4A7C15L),
                new NormalNoise.NoiseParameters(-9, 1.0, 1.0, 0.0, 1.0));
        return (DensityFunction.SimpleFunction) new PointFunction(c -> noise.getValue(c.blockX() * scale, 0.0, c.blockZ() * scale));
    }

    private static DensityFunction depth() {
        return new PointFunction(c -> Math.max(-1.0, Math.min(1.0, (64 - c.blockY()) / 128.0)));
    }

    public NormalNoise getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        return noiseCache.computeIfAbsent(key, k -> NormalNoise.create(
                new XoroshiroRandomSource(seed ^ k.location().toString().hashCode()), noises.getOrThrow(k).value()));
    }

    public Climate.Sampler sampler() { return sampler; }

    private record PointFunction(java.util.function.ToDoubleFunction<DensityFunction.FunctionContext> f) implements DensityFunction.SimpleFunction {
        @Override public double compute(FunctionContext context) { return f.applyAsDouble(context); }
        @Override public double minValue() { return -1.0; }
        @Override public double maxValue() { return 1.0; }
        /**
         * The game's density functions return a codec here.
         */
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { throw new UnsupportedOperationException("Calling .codec() on a stand-in climate function"); }
    }
}
