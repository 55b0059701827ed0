// Stand-in for net.minecraft.data.worldgen.features.TreeFeatures (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
