// Stand-in for Minecraft's RandomPatchConfiguration (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record RandomPatchConfiguration(int tries, int xzSpread, int ySpread, Holder<PlacedFeature> feature) implements FeatureConfiguration {
    @Override public Stream<ConfiguredFeature<?, ?>> getFeatures() { return feature.value().getFeatures(); }
}
