/*
 * The provider passes each spawn's position, velocity and sprite set straight to the private
 * constructor. From then on the base particle's tick moves the particle and applies friction, and
 * the override here only recomputes alpha from its age.
 */
package net.lorrotix.berksheeplesson.weather.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The gust, spray, steam and algae firefly particles: one sprite of the type's set, carried by the
 * velocity it was spawned with, slowing in the air and fading out.
 */
public final class DriftParticle extends TextureSheetParticle {
    private DriftParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        // The base constructor is handed zero velocity; the spawn velocity written just below
        // replaces whatever it set, so the particle leaves exactly as spawned.
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.friction = 0.96f;
        this.gravity = 0.0f;
        this.hasPhysics = false;
        // nextInt(20) yields 0 to 19, so each particle lives 20 to 39 ticks.
        this.lifetime = 20 + random.nextInt(20);
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Alpha falls linearly to zero at the end of life: at age 10 of a 20-tick life it is 0.5.
        this.alpha = 1.0f - (float) this.age / this.lifetime;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double vx, double vy, double vz) {
            return new DriftParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
