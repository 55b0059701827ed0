// Stand-in for Minecraft's ParticleOptions (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
