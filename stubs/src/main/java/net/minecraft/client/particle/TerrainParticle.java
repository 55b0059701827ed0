// Stand-in for net.minecraft.client.particle.TerrainParticle (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.particle;

public class TerrainParticle {
}
