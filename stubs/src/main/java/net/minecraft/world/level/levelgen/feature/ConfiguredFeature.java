// Stand-in for net.minecraft.world.level.levelgen.feature.ConfiguredFeature (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.feature;

public class ConfiguredFeature<T, U> {
}
