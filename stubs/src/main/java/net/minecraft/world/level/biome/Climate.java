// Stand-in for Minecraft's Climate (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.levelgen.DensityFunction;

public class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;

    public static long quantizeCoord(float coord) { return (long) (coord * QUANTIZATION_FACTOR); }

    public static float unquantizeCoord(long coord) { return coord / QUANTIZATION_FACTOR; }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    public record Parameter(long min, long max) {
        /** A [min, max] pair, or a plain number for a single point. */
        public static final Codec<Parameter> CODEC = Codec.withAlternative(Codec.floatRange(-2.0F, 2.0F).listOf().comapFlatMap(
                l -> l.size() == 1 ? DataResult.success(point(l.get(0))) : l.size() == 2 ? DataResult.success(span(l.get(0), l.get(1)))
                        : DataResult.error(() -> "Expected a number or a [min, max] pair"),
                p -> List.of(unquantizeCoord(p.min), unquantizeCoord(p.max))), Codec.floatRange(-2.0F, 2.0F).xmap(Parameter::point, p -> unquantizeCoord(p.min)));

        public static Parameter point(float value) { return span(value, value); }

        /**
         * Accepts min above max, unlike the game, which throws IllegalArgumentException for such a
         * span.
         */
        public static Parameter span(float min, float max) { return new Parameter(quantizeCoord(min), quantizeCoord(max)); }

        public long distance(long target) {
            long above = target - max, below = min - target;
            return above > 0L ? above : Math.max(below, 0L);
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, long offset) {
        public static final Codec<ParameterPoint> CODEC = RecordCodecBuilder.create(i -> i.group(
                Parameter.CODEC.fieldOf("temperature").forGetter(ParameterPoint::temperature),
                Parameter.CODEC.fieldOf("humidity").forGetter(ParameterPoint::humidity),
                Parameter.CODEC.fieldOf("continentalness").forGetter(ParameterPoint::continentalness),
                Parameter.CODEC.fieldOf("erosion").forGetter(ParameterPoint::erosion),
                Parameter.CODEC.fieldOf("depth").forGetter(ParameterPoint::depth),
                Parameter.CODEC.fieldOf("weirdness").forGetter(ParameterPoint::weirdness),
                Codec.floatRange(0.0F, 1.0F).fieldOf("offset").xmap(Climate::quantizeCoord, Climate::unquantizeCoord).forGetter(ParameterPoint::offset)
        ).apply(i, ParameterPoint::new));

        long fitness(TargetPoint p) {
            return sq(temperature.distance(p.temperature)) + sq(humidity.distance(p.humidity)) + sq(continentalness.distance(p.continentalness))
                    + sq(erosion.distance(p.erosion)) + sq(depth.distance(p.depth)) + sq(weirdness.distance(p.weirdness)) + sq(offset);
        }

        private static long sq(long v) { return v * v; }
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public static <T> MapCodec<ParameterList<T>> codec(MapCodec<T> valueCodec) {
            Codec<Pair<ParameterPoint, T>> entry = RecordCodecBuilder.create(i -> i.group(
                    ParameterPoint.CODEC.fieldOf("parameters").forGetter(Pair::getFirst),
                    valueCodec.forGetter(Pair::getSecond)
            ).apply(i, Pair::of));
            return entry.listOf().xmap(ParameterList::new, ParameterList::values).fieldOf("biomes");
        }

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) throw new IllegalArgumentException("Need at least one value");
            this.values = values;
        }

        public List<Pair<ParameterPoint, T>> values() { return values; }

        /**
         * Scans every entry in order and keeps the first with the lowest fitness, unlike the game,
         * which searches an R-tree; e.g. fits 9, 4, 4 pick the second entry.
         */
        public T findValue(TargetPoint point) {
            Pair<ParameterPoint, T> best = values.get(0);
            long bestFit = best.getFirst().fitness(point);
            for (Pair<ParameterPoint, T> p : values) {
                long fit = p.getFirst().fitness(point);
                if (fit < bestFit) { best = p; bestFit = fit; }
            }
            return best.getSecond();
        }
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness, List<ParameterPoint> spawnTarget) {
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(QuartPos.toBlock(quartX), QuartPos.toBlock(quartY), QuartPos.toBlock(quartZ));
            return target((float) temperature.compute(at), (float) humidity.compute(at), (float) continentalness.compute(at),
                    (float) erosion.compute(at), (float) depth.compute(at), (float) weirdness.compute(at));
        }
    }
}
