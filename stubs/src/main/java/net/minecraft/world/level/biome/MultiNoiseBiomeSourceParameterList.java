// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named list of biomes at their climate points, built from a preset over the biomes the data defines. */
public class MultiNoiseBiomeSourceParameterList {
    public static final Codec<MultiNoiseBiomeSourceParameterList> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Preset.CODEC.fieldOf("preset").forGetter(l -> l.preset),
            RegistryOps.<Biome, MultiNoiseBiomeSourceParameterList>retrieveGetter(Registries.BIOME)).apply(i, MultiNoiseBiomeSourceParameterList::new));
    public static final Codec<Holder<MultiNoiseBiomeSourceParameterList>> CODEC = RegistryFileCodec.create(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, DIRECT_CODEC);
    private final Preset preset;
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSourceParameterList(Preset preset, HolderGetter<Biome> biomes) {
        this.preset = preset;
        this.parameters = preset.provider().apply(key -> biomes.getOrThrow(key));
    }

    public Climate.ParameterList<Holder<Biome>> parameters() { return parameters; }

    /**
     * A preset: the stand-in's plain overworld places the few vanilla biomes it has by temperature, humidity and
     * continentalness (seas below -0.19, beaches to -0.11, land above), not the game's full table.
     */
    public record Preset(ResourceLocation id, Function<Function<ResourceKey<Biome>, Holder<Biome>>, Climate.ParameterList<Holder<Biome>>> provider) {
        public static final Preset OVERWORLD = new Preset(ResourceLocation.withDefaultNamespace("overworld"), biomes -> {
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> list = new ArrayList<>();
            Climate.Parameter any = Climate.Parameter.span(-1.0F, 1.0F), cold = Climate.Parameter.span(-1.0F, -0.45F), mild = Climate.Parameter.span(-0.45F, 1.0F);
            Climate.Parameter deep = Climate.Parameter.span(-1.2F, -0.45F), sea = Climate.Parameter.span(-0.45F, -0.19F);
            Climate.Parameter shore = Climate.Parameter.span(-0.19F, -0.11F), land = Climate.Parameter.span(-0.11F, 1.0F);
            add(list, cold, any, deep, biomes.apply(Biomes.DEEP_FROZEN_OCEAN));
            add(list, mild, any, deep, biomes.apply(Biomes.DEEP_OCEAN));
            add(list, cold, any, sea, biomes.apply(Biomes.FROZEN_OCEAN));
            add(list, mild, any, sea, biomes.apply(Biomes.OCEAN));
            add(list, any, any, shore, biomes.apply(Biomes.BEACH));
            add(list, cold, any, land, biomes.apply(Biomes.SNOWY_PLAINS));
            add(list, Climate.Parameter.span(0.55F, 1.0F), any, land, biomes.apply(Biomes.DESERT));
            add(list, Climate.Parameter.span(-0.45F, 0.55F), Climate.Parameter.span(0.1F, 1.0F), land, biomes.apply(Biomes.FOREST));
            add(list, Climate.Parameter.span(-0.45F, 0.55F), Climate.Parameter.span(-1.0F, 0.1F), land, biomes.apply(Biomes.PLAINS));
            return new Climate.ParameterList<>(list);
        });
        /**
         * Only overworld is known, so a nether preset id fails as unknown here, though the game
         * defines one.
         */
        private static final Map<ResourceLocation, Preset> BY_NAME = Map.of(OVERWORLD.id(), OVERWORLD);
        public static final Codec<Preset> CODEC = ResourceLocation.CODEC.flatXmap(
                id -> BY_NAME.containsKey(id) ? DataResult.success(BY_NAME.get(id)) : DataResult.error(() -> "Unknown preset: " + id),
                preset -> DataResult.success(preset.id()));

        private static void add(List<Pair<Climate.ParameterPoint, Holder<Biome>>> list, Climate.Parameter temperature, Climate.Parameter humidity,
                                Climate.Parameter continentalness, Holder<Biome> biome) {
            Climate.Parameter any = Climate.Parameter.span(-1.0F, 1.0F);
            // All nine entries share depth point 0, so a sample's depth adds the same cost to each
            // and never changes the winner; no cave biome is placed, unlike the game's overworld
            // preset.
            list.add(Pair.of(new Climate.ParameterPoint(temperature, humidity, continentalness, any, Climate.Parameter.point(0.0F), any, 0L), biome));
        }
    }
}
