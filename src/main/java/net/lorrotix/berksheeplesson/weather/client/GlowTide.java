package net.lorrotix.berksheeplesson.weather.client;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.weather.Sea;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The tide-glow: glowing wakes behind entities moving through the water on
 * windy nights, depending on the configured setting and the moon phase.
 */
public final class GlowTide {
    private GlowTide() {}

    /** Whether tonight qualifies, regardless of wind. */
    public static boolean tonight(ClientLevel level) {
        return switch (ModConfig.glowingTides()) {
            case OFF -> false;
            case EVERY_NIGHT -> true;
            // Full moon (0) and new moon (4).
            default -> {
                int phase = level.getMoonPhase();
                yield phase == 0 || phase == 4;
            }
        };
    }

    public static float strength(ClientLevel level, float partialTick) {
        // Both wind and the night rule must hold; otherwise there is no glow at all.
        if (!Wind.active(level) || !tonight(level)) return 0f;
        return night(level, partialTick);
    }

    /** How dark is the night right now, 0..1. */
    public static float night(ClientLevel level, float partialTick) {
        // Doubling makes the glow full at half the star brightness. For example, 0.25 gives 0.5.
        return Mth.clamp(level.getStarBrightness(partialTick) * 2f, 0f, 1f);
    }

    /** Spray the wake — only moving entities trail light. */
    static void sparks(ClientLevel level, Vec3 cam, float glow) {
        if (glow < 0.2f) return; // too faint to show
        float surface = (float) Sea.surface(level);
        // Searches 48 by 48 blocks around the camera, within 2 blocks of the sea surface.
        var box = new AABB(cam.x - 24, surface - 2, cam.z - 24,
                cam.x + 24, surface + 2, cam.z + 24);
        RandomSource random = level.random;
        for (var entity : level.getEntities((Entity) null, box,
                e -> e.isInWater() || e instanceof Boat)) {
            var v = entity.getDeltaMovement();
            double speed = Math.sqrt(v.x * v.x + v.z * v.z);
            // Only horizontal speed counts. At glow 1 a moving entity sparks on 30% of calls.
            if (speed < 0.03 || random.nextFloat() > 0.3f * glow) continue;
            // One spark, or two once speed reaches 1/3 block per tick.
            int count = Math.min(2, 1 + (int) (speed * 3));
            for (int n = 0; n < count; n++) {
                // Spread over 1.4 times the entity's width, centred on it.
                double x = entity.getX() + (random.nextDouble() - 0.5) * entity.getBbWidth() * 1.4;
                double z = entity.getZ() + (random.nextDouble() - 0.5) * entity.getBbWidth() * 1.4;
                // Wake sparks sit just above the sea surface.
                level.addParticle(ParticleTypes.GLOW,
                        x, surface + 0.05, z,
                        (random.nextDouble() - 0.5) * 0.02, 0.01,
                        (random.nextDouble() - 0.5) * 0.02);
            }
        }
    }
}
