// Stand-in for net.minecraft.core.particles.BlockParticleOption (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
