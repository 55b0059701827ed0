// Stand-in for net.minecraft.world.level.biome.BiomeSource (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

public class BiomeSource {
}
