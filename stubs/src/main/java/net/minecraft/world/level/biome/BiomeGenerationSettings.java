// Stand-in for Minecraft's BiomeGenerationSettings (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features;
    private final List<ConfiguredFeature<?, ?>> flowerFeatures;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = features;
        this.flowerFeatures = features.stream().flatMap(HolderSet::stream).flatMap(p -> p.value().getFeatures())
                .filter(f -> f.feature() == Feature.FLOWER).<ConfiguredFeature<?, ?>>map(f -> f).toList();
    }

    public List<HolderSet<PlacedFeature>> features() { return features; }
    public List<ConfiguredFeature<?, ?>> getFlowerFeatures() { return flowerFeatures; }
}
