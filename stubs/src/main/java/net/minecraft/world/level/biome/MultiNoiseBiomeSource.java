// Stand-in for Minecraft's MultiNoiseBiomeSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    public static final MapCodec<Climate.ParameterList<Holder<Biome>>> DIRECT_CODEC = Climate.ParameterList.codec(Biome.CODEC.fieldOf("biome"));
    /**
     * Reads only an inline biomes list, unlike the game, which also accepts a preset naming a
     * parameter list.
     */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = DIRECT_CODEC.xmap(MultiNoiseBiomeSource::createFromList, s -> s.parameters);
    private final Climate.ParameterList<Holder<Biome>> parameters;

    private MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    public static MultiNoiseBiomeSource createFromList(Climate.ParameterList<Holder<Biome>> parameters) {
        return new MultiNoiseBiomeSource(parameters);
    }

    @Override protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return parameters.values().stream().map(Pair::getSecond); }

    @Override public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return parameters.findValue(sampler.sample(x, y, z));
    }
}
