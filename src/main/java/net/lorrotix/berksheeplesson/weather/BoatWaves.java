package net.lorrotix.berksheeplesson.weather;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sea-following for boats.
 *
 * <p>A floating boat is driven toward the wave height under it, so it rides the
 * swell instead of sitting on a flat surface. Boats underwater, well above or
 * below the resting surface, or off open sea are left to vanilla.
 *
 * <p>Tilt follows the surface around the hull — two samples fore and aft and two
 * abeam — clamped to {@link #MAX_TILT}.
 */
public final class BoatWaves {
	/**
	 * The boat's resting height comes from Sea.surface minus DRAFT, and the ride target is
	 * RIDE_HIGHER above the crest.
	 */
	private BoatWaves() {}

	/** Draft a boat floats at, below the water surface. */
	public static final double DRAFT = 0.37;

	/** How much higher a boat sits than the wave height right under it. */
	public static final double RIDE_HIGHER = 0.15;

	/** Fraction of the height gap closed each tick. */
	private static final double FOLLOW = 0.45;

	/**
	 * In degrees. Both pitch and roll are clamped to plus or minus this.
	 */
	private static final float MAX_TILT = 18.0f;

	/**
	 * The vertical movement that brings a floating boat toward the wave surface
	 * this tick, or NaN to leave it alone. A boat more than a block below or more
	 * than 4.5 blocks above its resting height is skipped.
	 */
	public static double ride(Boat boat) {
		Level level = boat.level();
		// NaN is the skip signal. Zero would be a real answer that holds the boat's height still.
		if ((!Wind.active(level) && !Whirlpools.hasGenerators(level)) || ModConfig.waveStrength() <= 0) return Double.NaN;
		// Below the waterline a boat is left to vanilla.
		if (boat.isUnderWater()) return Double.NaN;
		double rest = Sea.surface(level) - DRAFT;
		// Only boats near their resting height are settled here.
		if (boat.getY() < rest - 1.0 || boat.getY() > rest + 4.5) return Double.NaN;
		// Leave anything off the open sea alone.
		if (!Sea.open(level, Mth.floor(boat.getX()), Mth.floor(boat.getZ()))) return Double.NaN;
		double t = level.getGameTime();
		// Settle only on real sea or a whirlpool.
		if (Sea.state(level, boat.getX(), boat.getZ(), t) < 0.5 && Whirlpools.swell(level, boat.getX(), boat.getZ(), t) <= 0) return Double.NaN;
		// Strengths above 1 never raise waves past the model's full height. Strengths of 0 or less
		// were already skipped above.
		double scale = Math.min(1.0, ModConfig.waveStrength());
		double surface = Sea.height(level, boat.getX(), boat.getZ(), t) * scale;
		double target = rest + surface + RIDE_HIGHER;
		// Capped so each tick moves the boat at most this much.
		return Mth.clamp((target - boat.getY()) * FOLLOW, -0.35, 0.45);
	}

	/**
	 * Pitch and roll for a sea-riding boat, sampled from the surface itself.
	 *
	 * @return {@code {pitch, roll, forwardX, forwardZ}}, pitch and roll in degrees,
	 *         or null to leave the hull level — no wind or whirlpool, a boat out of
	 *         the water high above the sea, or no sea under it.
	 */
	public static float[] tilt(Boat boat, float partialTick) {
		Level level = boat.level();
		if ((!Wind.active(level) && !Whirlpools.hasGenerators(level)) || ModConfig.waveStrength() <= 0
			|| (!boat.isInWater() && boat.getY() > Sea.surface(level) + 3)) return null;
		// The partial tick, and the position lerped from the previous tick, keep the tilt smooth
		// between server ticks.
		double t = level.getGameTime() + (double) partialTick;
		double x = Mth.lerp(partialTick, boat.xo, boat.getX());
		double z = Mth.lerp(partialTick, boat.zo, boat.getZ());
		// Only sample where there is sea to be under.
		if (Sea.state(level, x, z, t) < 0.5 && Whirlpools.swell(level, x, z, t) <= 0) return null;

		float yaw = Mth.lerp(partialTick, boat.yRotO, boat.getYRot()) * Mth.DEG_TO_RAD;
		double fx = -Math.sin(yaw), fz = Math.cos(yaw);   // the hull's heading
		// This is the heading turned a quarter turn, so the beam samples sit square to the hull.
		double sx = -fz, sz = fx;                         // abeam

		double span = 0.9, beam = 0.6;
		double scale = Math.min(1.0, ModConfig.waveStrength());
		double front = Sea.height(level, x + fx * span, z + fz * span, t) * scale;
		double back  = Sea.height(level, x - fx * span, z - fz * span, t) * scale;
		double right = Sea.height(level, x + sx * beam, z + sz * beam, t) * scale;
		double left  = Sea.height(level, x - sx * beam, z - sz * beam, t) * scale;

		// The slope is taken over the full length between samples, 1.8 blocks fore-aft and 1.2
		// abeam. A 0.5 rise gives about 15.5° pitch, or about 22.6° roll before it is clamped to
		// 18°.
		float pitch = (float) Math.toDegrees(Math.atan2(front - back, span * 2));
		float roll  = (float) Math.toDegrees(Math.atan2(right - left, beam * 2));
		return new float[] {
			Mth.clamp(pitch, -MAX_TILT, MAX_TILT),
			Mth.clamp(roll,  -MAX_TILT, MAX_TILT),
			(float) fx, (float) fz
		};
	}

	/** The horizontal heading a boat points in. */
	public static Vec3 forward(Boat boat) {
		float yaw = boat.getYRot() * Mth.DEG_TO_RAD;
		return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
	}
}
