// Stand-in for Minecraft's NormalNoise (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.synth;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;
import net.minecraft.util.RandomSource;

public class NormalNoise {
    private final NoiseParameters parameters;
    private final SimplexNoise[] first;
    private final SimplexNoise[] second;
    private final double valueFactor;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        this.parameters = parameters;
        int n = parameters.amplitudes().size();
        first = new SimplexNoise[n];
        second = new SimplexNoise[n];
        for (int i = 0; i < n; i++) {
            first[i] = new SimplexNoise(random);
            second[i] = new SimplexNoise(random);
        }
        // This stub's scaling differs from Minecraft's NormalNoise. Here each octave pairs two
        // simplex noises and the sum is scaled by 1/(2n) for n amplitudes, or by 0 when there are
        // none. The game uses Perlin noise and a factor derived from the span of nonzero
        // amplitudes, so the values will not match.
        valueFactor = n == 0 ? 0.0 : 1.0 / (2.0 * Math.max(1, n));
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    public double getValue(double x, double y, double z) {
        double total = 0.0;
        double freq = Math.pow(2.0, parameters.firstOctave());
        for (int i = 0; i < first.length; i++, freq *= 2.0) {
            double amp = parameters.amplitudes().getDouble(i);
            if (amp == 0.0) continue;
            total += amp * (first[i].getValue(x * freq, y * freq, z * freq)
                    + second[i].getValue(x * freq * 1.0181268882175227, y * freq * 1.0181268882175227, z * freq * 1.0181268882175227));
        }
        return total * valueFactor;
    }

    public NoiseParameters parameters() { return parameters; }

    public record NoiseParameters(int firstOctave, DoubleList amplitudes) {
        public static final com.mojang.serialization.Codec<NoiseParameters> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                com.mojang.serialization.Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                com.mojang.serialization.Codec.DOUBLE.listOf().fieldOf("amplitudes").<DoubleList>xmap(it.unimi.dsi.fastutil.doubles.DoubleArrayList::new, l -> l)
                        .forGetter(NoiseParameters::amplitudes)).apply(i, NoiseParameters::new));
        public static final com.mojang.serialization.Codec<net.minecraft.core.Holder<NoiseParameters>> CODEC =
                net.minecraft.resources.RegistryFileCodec.create(net.minecraft.core.registries.Registries.NOISE, DIRECT_CODEC);
        public NoiseParameters(int firstOctave, double first, double... rest) {
            this(firstOctave, makeList(first, rest));
        }

        private static DoubleList makeList(double first, double[] rest) {
            DoubleArrayList list = new DoubleArrayList();
            list.add(first);
            list.addElements(list.size(), rest);
            return list;
        }
    }
}
