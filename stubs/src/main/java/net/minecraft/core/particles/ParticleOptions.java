// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
