package net.lorrotix.berksheeplesson.carry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

/**
 * Dive bomb helpers: airborne checks, dive detection, speed capping and
 * the velocity a drop hands over.
 */
public final class DiveBomb {

    private DiveBomb() {}

    public static final int TAP_TICKS = 5;

    /** Sink speed a dive must exceed, in blocks per tick. */
    public static final double DIVE_DOWN = 0.35;
    /** Minimum ratio of sink to horizontal speed for a dive. */
    public static final double DIVE_SLOPE = 0.6;
    /** Forward push along the look when dropping from a dive. */
    public static final double DIVE_PUSH = 0.25;
    /** Speed cap, in blocks per tick. */
    public static final double MAX_SPEED = 4.0;

    public static boolean airborne(Player player) {
        Entity mount = player.getVehicle();
        // A boat never counts as airborne, even when it is off the ground.
        return mount != null && !(mount instanceof Boat) && inAir(mount);
    }

    /**
     * Mid-air: not in water, and either off the ground or with nothing
     * to collide with half a block below.
     */
    public static boolean inAir(Entity mount) {
        if (mount.isInWater()) return false;

        // A mount that reports being on the ground still counts as in the air if its box, moved
        // half a block down, hits nothing.
        return !mount.onGround() || mount.level().noCollision(mount,
            mount.getBoundingBox().move(0, -0.5, 0));
    }

    /**
     * A dive: sinking faster than 0.35 and steep enough relative to the
     * horizontal speed.
     */
    public static boolean diving(Vec3 v) {
        // Example: v = (0.3, -0.4, 0.4) has horizontal speed 0.5, and 0.4 ≥ 0.6 × 0.5, so it is a
        // dive.
        return v.y < -DIVE_DOWN && -v.y >= DIVE_SLOPE * v.horizontalDistance();
    }

    /**
     * Clamp to MAX_SPEED; non-finite velocities become zero.
     */
    public static Vec3 capped(Vec3 motion) {
        if (!Double.isFinite(motion.x) || !Double.isFinite(motion.y)
                || !Double.isFinite(motion.z)) {
            return Vec3.ZERO;
        }

        double speed = motion.length();
        // Scaling keeps the direction. A speed of 5 is scaled by 0.8 down to 4 on every axis.
        return speed > MAX_SPEED ? motion.scale(MAX_SPEED / speed) : motion;
    }

    /**
     * The velocity a drop hands over: the mount's, plus a push along the
     * look when diving.
     */
    public static Vec3 dropVelocity(Vec3 mount, Vec3 look, boolean dive) {
        Vec3 velocity = dive
            ? mount.add(look.normalize().scale(DIVE_PUSH)) : mount;

        // A near-still drop gets a small downward velocity instead.
        return velocity.lengthSqr() < 1e-4
            ? new Vec3(0.0, -0.05, 0.0) : velocity;
    }
}
