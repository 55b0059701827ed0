// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
