// Stand-in for net.minecraft.world.level.levelgen.feature.Feature (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.feature;

public class Feature<T> {
}
