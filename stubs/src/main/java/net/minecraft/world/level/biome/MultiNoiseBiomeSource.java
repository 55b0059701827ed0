// Stand-in for net.minecraft.world.level.biome.MultiNoiseBiomeSource (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

public class MultiNoiseBiomeSource {
}
