// Stand-in for net.neoforged.neoforge.common.world.BiomeModifiers (NeoForge 21.1): NeoForge's own biome modifier types that data uses.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class BiomeModifiers {
    private BiomeModifiers() {}

    /**
     * neoforge:add_features: places features in the biomes given, at a generation step. The stand-in's biomes keep
     * their own settings, so the level's decoration reads this modifier's features itself.
     */
    public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> features,
                                           net.minecraft.world.level.levelgen.GenerationStep.Decoration step) implements BiomeModifier {
        public static final MapCodec<AddFeaturesBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(AddFeaturesBiomeModifier::biomes),
                net.minecraft.world.level.levelgen.placement.PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(AddFeaturesBiomeModifier::features),
                net.minecraft.world.level.levelgen.GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(AddFeaturesBiomeModifier::step)
        ).apply(i, AddFeaturesBiomeModifier::new));

        /**
         * This does nothing here; NeoForge's version adds the features to the generation settings
         * of each listed biome, at the given step, during the ADD phase.
         */
        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {}

        @Override
        public MapCodec<? extends BiomeModifier> codec() { return CODEC; }
    }

    /** neoforge:add_spawns: adds spawners (one or a list) to the biomes given, in the ADD phase. */
    public record AddSpawnsBiomeModifier(HolderSet<Biome> biomes, List<MobSpawnSettings.SpawnerData> spawners) implements BiomeModifier {
        private static final Codec<MobSpawnSettings.SpawnerData> SPAWNER = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("type").forGetter(s -> s.type),
                Codec.INT.fieldOf("weight").forGetter(s -> s.getWeight().asInt()),
                Codec.INT.fieldOf("minCount").forGetter(s -> s.minCount),
                Codec.INT.fieldOf("maxCount").forGetter(s -> s.maxCount)
        ).apply(i, MobSpawnSettings.SpawnerData::new));
        public static final MapCodec<AddSpawnsBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(AddSpawnsBiomeModifier::biomes),
                Codec.withAlternative(SPAWNER.listOf(), SPAWNER.xmap(List::of, l -> l.get(0))).fieldOf("spawners").forGetter(AddSpawnsBiomeModifier::spawners)
        ).apply(i, AddSpawnsBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase != Phase.ADD || !biomes.contains(biome)) return;
            for (MobSpawnSettings.SpawnerData s : spawners) builder.getMobSpawnSettings().addSpawn(s.type.getCategory(), s);
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() { return CODEC; }
    }
}
