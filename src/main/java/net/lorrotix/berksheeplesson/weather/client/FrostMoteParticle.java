package net.lorrotix.berksheeplesson.weather.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * A single glinting mote of frost. It drifts slowly upward, spiralling gently,
 * and twinkles as it goes.
 */
public final class FrostMoteParticle extends TextureSheetParticle {
    private final float peak;
    private final float phase;

    /**
     * Velocity is randomised here, so the spawn velocity passed to the provider is never used.
     */
    private FrostMoteParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.xd = (random.nextDouble() - 0.5) * 0.008;
        this.yd = 0.012 + random.nextDouble() * 0.008; // rising
        this.zd = (random.nextDouble() - 0.5) * 0.008;
        // Friction 1 leaves super.tick() undamped; tick() applies its own decay instead.
        this.friction = 1.0f;
        this.gravity = 0.0f;
        this.hasPhysics = false; // motes pass through blocks and foliage
        this.lifetime = 90 + random.nextInt(70);
        this.quadSize = 0.025f + random.nextFloat() * 0.02f;
        this.peak = 0.7f + random.nextFloat() * 0.3f;
        this.phase = random.nextFloat() * Mth.TWO_PI;
        // Starting at zero keeps the mote invisible until the first tick() sets its alpha.
        this.alpha = 0.0f; // the twinkle opens it

        // A cool crystal tint, somewhere between pale blue and near white.
        float shade = random.nextFloat();
        this.setColor(Mth.lerp(shade, 0.65f, 0.92f), Mth.lerp(shade, 0.85f, 0.97f), 1.0f);

        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        // super.tick() moves the mote with last tick's velocity and ages it, so these changes take
        // effect next tick.
        super.tick();
        // Settles at -0.0006 / 0.06 = -0.01, so every mote rises, stalls and then slowly sinks.
        this.yd = this.yd * 0.94 - 0.0006; // buoyancy bleeds away and eases back down
        this.xd = this.xd * 0.97 + Mth.sin(this.age * 0.08f + this.phase) * 0.0006;
        this.zd = this.zd * 0.97 + Mth.cos(this.age * 0.07f + this.phase) * 0.0006;

        // Fade in, live a while, fade out — and twinkle throughout.
        float life = (float) this.age / this.lifetime;
        // Ramps in over the first sixth of life and out over the last third. It is full only
        // between 1/6 and 2/3 of the lifetime.
        float envelope = Mth.clamp(Math.min(life * 6.0f, (1.0f - life) * 3.0f), 0.0f, 1.0f);
        float s = Mth.sin(this.age * 0.35f + this.phase);
        // The fourth power is never negative and keeps peaks short, so twinkle ranges from 0.35 to
        // 1.
        float twinkle = 0.35f + 0.65f * s * s * s * s;
        this.alpha = this.peak * envelope * twinkle;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Sky and block light both at 15, so the mote ignores surrounding darkness.
        return 0xF000F0; // full bright
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double vx, double vy, double vz) {
            return new FrostMoteParticle(level, x, y, z, this.sprites);
        }
    }
}
