// Stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
