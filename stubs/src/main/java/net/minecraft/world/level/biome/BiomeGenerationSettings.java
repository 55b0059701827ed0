// Stand-in for Minecraft's BiomeGenerationSettings (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features;
    private List<ConfiguredFeature<?, ?>> flowerFeatures;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = features;
    }

    public List<HolderSet<PlacedFeature>> features() { return features; }
    /** The flower features among the biome's (worked out on first use: data names features before they are loaded). */
    public List<ConfiguredFeature<?, ?>> getFlowerFeatures() {
        if (flowerFeatures == null) flowerFeatures = features.stream().flatMap(HolderSet::stream).flatMap(p -> p.value().getFeatures())
                .filter(f -> f.feature() == Feature.FLOWER).<ConfiguredFeature<?, ?>>map(f -> f).toList();
        return flowerFeatures;
    }
}
