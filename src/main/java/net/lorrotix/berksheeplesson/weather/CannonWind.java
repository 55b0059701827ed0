package net.lorrotix.berksheeplesson.weather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Wind blown by Thunderdrum cannons.
 *
 * <p>Cannon positions are tracked per level; the blast at a point is the sum of
 * what every loaded cannon within 66 blocks sends there. Entities are pushed
 * along the blast up to a top speed that grows with its strength, and lifted
 * when the blast points upward.
 */
public final class CannonWind {
	private CannonWind() {}

	/**
	 * Weak keys let an unloaded level's set be dropped. WeakHashMap is not thread-safe, so every
	 * access locks it.
	 */
	private static final Map<Level, Set<BlockPos>> CANNONS = new WeakHashMap<>();

	public static void add(Level level, BlockPos pos) {
		synchronized (CANNONS) {
			// Stored immutable, so a mutable position the caller reuses cannot shift a key already
			// in the set.
			CANNONS.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
		}
	}

	public static void remove(Level level, BlockPos pos) {
		synchronized (CANNONS) {
			Set<BlockPos> set = CANNONS.get(level);
			if (set != null) set.remove(pos);
		}
	}

	public static boolean any(Level level) {
		if (!ModConfig.weatherEnabled()) return false;
		synchronized (CANNONS) {
			Set<BlockPos> set = CANNONS.get(level);
			return set != null && !set.isEmpty();
		}
	}

	private static List<BlockPos> all(Level level) {
		synchronized (CANNONS) {
			Set<BlockPos> set = CANNONS.get(level);
			// Returns a copy, so at() can look up block entities without holding the lock.
			return set == null ? List.of() : new ArrayList<>(set);
		}
	}

	/**
	 * The combined blast velocity at a point — the sum of every beam reaching it,
	 * zero where none can.
	 */
	public static Vec3 at(Level level, double x, double y, double z) {
		Vec3 total = Vec3.ZERO;
		for (BlockPos pos : all(level)) {
			double dx = x - (pos.getX() + 0.5), dy = y - (pos.getY() + 0.5), dz = z - (pos.getZ() + 0.5);
			// Uses squared distance from the block centre, so no square root is needed.
			if (dx * dx + dy * dy + dz * dz > 66 * 66) continue;
			// A listed cannon in an unloaded chunk adds nothing.
			if (!level.isLoaded(pos)) continue;
			if (!(level.getBlockEntity(pos) instanceof ThunderdrumCannonBlockEntity cannon)) continue;
			Vec3 blast = cannon.blastAt(dx, dy, dz);
			if (blast != null) total = total.add(blast);
		}
		return total;
	}

	/**
	 * Blast push for a loose entity, scaled by its size and {@code grip}. Returns
	 * zero where the blast is too weak or the entity already moves along it at
	 * the blast's top speed.
	 */
	public static Vec3 push(Level level, Entity entity, double grip) {
		// Sampled at the middle of the bounding box.
		Vec3 blast = at(level, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ());
		double units = blast.length();
		if (units < 0.05) return Vec3.ZERO;
		Vec3 along = blast.scale(1.0 / units);

		double size = Wind.sizeFactor(entity.getBbWidth(), entity.getBbHeight());
		// The blast can only push up to its own top speed.
		double cap = 0.15 * units;
		Vec3 motion = entity.getDeltaMovement();
		double carried = motion.dot(along);
		if (carried >= cap) return Vec3.ZERO;
		double push = Math.min(cap - carried, 0.03 * units * size * grip);
		Vec3 out = along.scale(push);
		// An upward blast also lifts the entity against gravity.
		if (along.y > 0.3 && !entity.isNoGravity()) {
			// The lift reaches full strength at blast 2 and only applies when the blast is steeper
			// than about 17° upward.
			out = out.add(0, 0.06 * along.y * Math.min(1, units / 2) * grip, 0);
		}
		return out;
	}

	/**
	 * Blast push on a rider's mount: tops the mount's motion along the blast up
	 * to a limit set by its size class, and stops there.
	 */
	public static Vec3 mountPush(Level level, Entity mount) {
		// Mounts whose size class takes no share are not pushed.
		Wind.MountSize size = Wind.MountSize.of(mount.getBbWidth());
		if (size.share <= 0) return Vec3.ZERO;
		Vec3 blast = at(level, mount.getX(), mount.getY() + mount.getBbHeight() * 0.5, mount.getZ());
		double units = blast.length();
		if (units < 0.05) return Vec3.ZERO;
		Vec3 along = blast.scale(1.0 / units);
		// The speed limit reaches its full drift × 2 at blast 3. Motion already along the blast
		// uses up the room.
		double room = size.drift * 2.0 * Math.min(1, units / 3) - mount.getDeltaMovement().dot(along);
		if (room <= 0) return Vec3.ZERO;
		return along.scale(Math.min(room, 0.03 * units * size.share / 0.35));
	}
}
