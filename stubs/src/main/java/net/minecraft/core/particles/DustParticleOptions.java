// Stand-in for Minecraft's DustParticleOptions (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01F, Math.min(scale, 4.0F)); }

    public Vector3f getColor() { return color; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
