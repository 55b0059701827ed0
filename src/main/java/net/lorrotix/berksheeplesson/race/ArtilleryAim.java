package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * <strong>Working out whether the rig can hit something, standing or moving.</strong>
 * <p>
 * Settings are found by simulating a shot with the ammo's own flight step and
 * looking where it lands.
 */
public final class ArtilleryAim
{
	private ArtilleryAim() {}

	/** Ticks of flight simulated before giving up. */
	private static final int MAX_STEPS = 120;

	/** How close a shell has to come before the setting is good enough. */
	private static final double CLOSE_ENOUGH = 1.0;

	/**
	 * How many teeth, those nearest the target's bearing first, are searched.
	 */
	private static final int YAWS_TRIED = 3;

	/** A coarse setting missing by no more than this is refined and used. */
	private static final double GOOD_ENOUGH = 6.0;

	/**
	 * How many degrees either side of the tooth the fine sweep tries.
	 */
	private static final int FINE_SWEEP = 24;

	/**
	 * A shot landing closer to the muzzle than this does not clear.
	 */
	@Nullable
	public static final double CLEARANCE = 10.0;

	/**
	 * A setting and how close it comes.
	 *
	 * @param turns   the tooth the launcher is turned to
	 * @param steps   the pitch step
	 * @param wind    the wind setting, which decides how hard the shot is
	 * @param yaw     where the launcher is left pointing
	 * @param error   how far the shell misses the target, in blocks
	 */
	public record Setting(int turns, int steps, int wind, double yaw, double error)
	{
		public boolean reaches()
		{
			return error <= GOOD_ENOUGH;
		}

		/**
		 * Whether the yaw is the tooth's own rather than a refined one between
		 * teeth. Each tooth is -45 degrees of yaw.
		 */
		public boolean onTooth()
		{
			// Tooth 2 sits at -90 degrees. The half-degree tolerance absorbs float rounding, while
			// a refined yaw, at least a degree off, fails.
			return Math.abs(yaw - turns * -45.0F) < 0.5;
		}
	}

	/** Where a shell with this setting ends up, or where it passes closest to a moving point. */
	@FunctionalInterface
	private interface Miss
	{
		/** Distance from the target, with the shell starting at {@code muzzle} moving at {@code velocity}. */
		double of(Vec3 muzzle, Vec3 velocity);
	}

	// -----------------------------------------------------------------
	//
	// Where it lands
	//
	// -----------------------------------------------------------------

	/**
	 * The setting whose shell comes closest to a point, or {@code null} if
	 * nothing in the launcher's power reaches it.
	 *
	 * @param level  where the flights are simulated
	 */
	@Nullable
	public static Setting solve(ServerLevel level,
		SheepLauncherBlockEntity launcher, Vec3 target)
	{
		LauncherAmmo ammo = launcher.ammoKind();
		// Without ammo the flight is simulated as LIVING.
		LauncherAmmo.Flight flight = ammo == null ? LauncherAmmo.Flight.LIVING : ammo.flight();

		return search(level, launcher, target, (muzzle, velocity) ->
		{
			Vec3 landing = fly(level, flight, muzzle, velocity);
			// MAX_VALUE marks a shell that never lands; search skips such settings.
			return landing == null ? Double.MAX_VALUE : landing.distanceTo(target);
		});
	}

	/**
	 * The setting whose shell comes closest to something that is moving.
	 *
	 * @param pos    where the target is now
	 * @param motion how far it moves in one tick
	 */
	@Nullable
	public static Setting intercept(ServerLevel level,
		SheepLauncherBlockEntity launcher, Vec3 pos, Vec3 motion)
	{
		LauncherAmmo ammo = launcher.ammoKind();
		LauncherAmmo.Flight flight = ammo == null ? LauncherAmmo.Flight.LIVING : ammo.flight();

		return search(level, launcher, pos, (muzzle, velocity) ->
			closestPass(level, flight, muzzle, velocity, pos, motion));
	}

	/** The setting that minimises whatever {@code miss} measures. */
	@Nullable
	private static Setting search(ServerLevel level,
		SheepLauncherBlockEntity launcher, Vec3 target, Miss miss)
	{
		int settings = SheepLauncherBlockEntity.LAUNCHER_SPEC.settings();
		int step = SheepLauncherBlockEntity.LAUNCHER_SPEC.step();
		// Pitch steps run from -9 to 9, so 19 per tooth.
		int limit = 9;

		Setting best = null;

		// Only the teeth nearest the target's bearing are searched.
		for(int turns : yawsTowards(launcher, target))
		{
			for(int steps = -limit; steps <= limit; steps++)
			{
				Vec3 direction = launcher.aimFor(turns, steps);

				for(int wind = 1; wind <= settings; wind++)
				{
					Vec3 muzzle = launcher.muzzleFor(turns, steps, wind);

					// A setting aimed 90 degrees or more away from the target is not simulated.
					if(direction.dot(target.subtract(muzzle).normalize()) <= 0.0)
						continue;

					// For example, wind 3 with a spec step of 2 gives speedFor(6).
					double speed = SheepLauncherBlockEntity.speedFor(wind * step);
					double error = miss.of(muzzle, direction.scale(speed));

					if(error == Double.MAX_VALUE)
						continue;

					// Only a strictly smaller error replaces the best, so the first of equal
					// settings is kept.
					if(best == null || error < best.error())
					{
						best = new Setting(turns, steps, wind, turns * -45.0F, error);

						// Within a block of the target the search stops early and refines this
						// one.
						if(error < CLOSE_ENOUGH)
							return refine(launcher, target, best, miss);
					}
				}
			}
		}

		// Only a result that comes close enough is refined and used.
		return best != null && best.reaches() ? refine(launcher, target, best, miss) : null;
	}

	/**
	 * The fine adjust: sweeps the yaw a degree at a time either side of the
	 * coarse tooth, keeping pitch and wind.
	 */
	private static Setting refine(SheepLauncherBlockEntity launcher,
		Vec3 target, Setting coarse, Miss miss)
	{
		// The tooth's own yaw is the middle of the sweep. Offsets of ±24 give 48 yaws; 0 is
		// skipped because the coarse setting already measured it.
		double middle = coarse.turns() * -45.0F;
		double speed = SheepLauncherBlockEntity.speedFor(coarse.wind() * SheepLauncherBlockEntity.LAUNCHER_SPEC.step());
		Setting best = coarse;

		for(int offset = -FINE_SWEEP; offset <= FINE_SWEEP; offset++)
		{
			if(offset == 0)
				continue;

			double yaw = middle + offset;
			Vec3 muzzle = launcher.muzzleForYaw(yaw, coarse.steps(), coarse.wind());
			Vec3 direction = launcher.aimForYaw(yaw, coarse.steps());

			if(direction.dot(target.subtract(muzzle).normalize()) <= 0.0)
				continue;

			double error = miss.of(muzzle, direction.scale(speed));
			// Pitch and wind stay fixed. A refined winner keeps its tooth number but reports
			// onTooth() as false.
			if(error < best.error())
				best = new Setting(coarse.turns(), coarse.steps(), coarse.wind(), yaw, error);
		}

		return best;
	}

	/**
	 * The teeth worth trying: those whose aim points most nearly along the
	 * bearing to the target, best first, at most {@link #YAWS_TRIED} of them.
	 * All eight are returned when the target is straight above or below.
	 */
	private static List<Integer> yawsTowards(SheepLauncherBlockEntity launcher, Vec3 target)
	{
		// The bearing is taken from the launcher's current muzzle, not from each setting's own
		// muzzle.
		Vec3 flat = target.subtract(launcher.muzzlePos());
		Vec3 bearing = new Vec3(flat.x, 0.0, flat.z);

		int limit = 9;
		List<Integer> teeth = new ArrayList<>(8);
		for(int turns = 0; turns < 8; turns++)
			teeth.add(turns);

		// A target straight above or below has no bearing, so all eight teeth come back unsorted.
		if(bearing.lengthSqr() < 1.0e-6)
			return teeth;

		Vec3 towards = bearing.normalize();
		// The sort is ascending on the negated dot product. A tooth pointing along the bearing
		// scores -1 and comes first; one pointing opposite scores +1.
		teeth.sort(Comparator.comparingDouble(turns ->
		{
			// The horizontal part of the aim at pitch step -limit.
			Vec3 aim = launcher.aimFor(turns, -limit);
			Vec3 level = new Vec3(aim.x, 0.0, aim.z);
			if(level.lengthSqr() < 1.0e-6)
				// No horizontal part: scored as square to the bearing.
				return 0.0;
			return -level.normalize().dot(towards);
		}));

		return teeth.subList(0, Math.min(YAWS_TRIED, teeth.size()));
	}

	/**
	 * Whether a shell at this setting lands at least {@link #CLEARANCE} from the
	 * muzzle, or does not land at all.
	 */
	public static boolean clears(ServerLevel level,
		SheepLauncherBlockEntity launcher, int turns, int steps, int wind)
	{
		LauncherAmmo ammo = launcher.ammoKind();
		LauncherAmmo.Flight flight = ammo == null ? LauncherAmmo.Flight.LIVING : ammo.flight();

		Vec3 muzzle = launcher.muzzleFor(turns, steps, wind);
		Vec3 direction = launcher.aimFor(turns, steps);
		double speed = SheepLauncherBlockEntity.speedFor(wind * SheepLauncherBlockEntity.LAUNCHER_SPEC.step());

		Vec3 hit = fly(level, flight, muzzle, direction.scale(speed));
		// Nowhere to fall, or landing well clear of the muzzle.
		return hit == null || hit.distanceToSqr(muzzle) >= CLEARANCE * CLEARANCE;
	}

	// -----------------------------------------------------------------
	//
	// Flying them
	//
	// -----------------------------------------------------------------

	/** Where the attempt ended, and in how many ticks. */
	public record Impact(Vec3 at, int ticks)
	{
	}

	/**
	 * Where a shell lands and after how many ticks, or {@code null} if it falls
	 * below the world or does not land within {@link #MAX_STEPS} ticks.
	 *
	 * @param from  the muzzle
	 */
	@Nullable
	public static Impact impact(ServerLevel level,
		LauncherAmmo.Flight flight, Vec3 from, Vec3 velocity)
	{
		// Stepped with the ammo's own flight.
		LauncherAmmo.Step step = new LauncherAmmo.Step(from, velocity);
		// The wind push is sampled once at the muzzle and applied on every tick.
		Vec3 push = flight.windPush(level, from);

		for(int i = 0; i < MAX_STEPS; i++)
		{
			Vec3 previous = step.pos();
			step = flight.advance(step, push);

			if(step.pos().y < level.getMinBuildHeight())
				return null;

			// Sweep rather than a point test, since a shell can cross whole
			// blocks within a single tick.
			Vec3 hit = firstSolid(level, previous, step.pos());
			if(hit != null)
				return new Impact(hit, i + 1);
		}

		return null;
	}

	/**
	 * How close a shell passes to a point that moves by {@code motion} each
	 * tick, marching the shell and the mark together.
	 */
	private static double closestPass(ServerLevel level,
		LauncherAmmo.Flight flight, Vec3 from, Vec3 velocity, Vec3 pos, Vec3 motion)
	{
		LauncherAmmo.Step step = new LauncherAmmo.Step(from, velocity);
		Vec3 push = flight.windPush(level, from);
		double best = Double.MAX_VALUE;

		for(int i = 0; i < MAX_STEPS; i++)
		{
			Vec3 previous = step.pos();
			step = flight.advance(step, push);

			// Unlike impact, this stops as soon as the shell enters an unloaded block.
			if(step.pos().y < level.getMinBuildHeight() || !level.isLoaded(BlockPos.containing(step.pos())))
				break;

			// Measured to where the target will be at this tick.
			Vec3 hit = firstSolid(level, previous, step.pos());
			Vec3 where = hit != null ? hit : step.pos();
			// The mark at tick i+1 is pos + motion*(i+1). With motion (0.5, 0, 0), tick 4 puts it
			// at pos + (2, 0, 0).
			best = Math.min(best, where.distanceTo(pos.add(motion.scale(i + 1))));
			if(hit != null)
				break;
		}

		// MAX_VALUE is returned if the very first step leaves the world or the loaded area; search
		// then skips the setting.
		return best;
	}

	/** The landing place, or {@code null}. */
	@Nullable
	private static Vec3 fly(ServerLevel level,
		LauncherAmmo.Flight flight, Vec3 from, Vec3 velocity)
	{
		Impact hit = impact(level, flight, from, velocity);
		return hit == null ? null : hit.at();
	}

	/**
	 * The first point between two, probed every quarter block, where something
	 * solid is, or {@code null} if none.
	 */
	@Nullable
	private static Vec3 firstSolid(ServerLevel level, Vec3 from, Vec3 to)
	{
		Vec3 leg = to.subtract(from);
		// A 1.3-block leg gives ceil(5.2) = 6 probes. A zero-length leg is still probed once.
		int steps = Math.max(1, (int)Math.ceil(leg.length() / 0.25));

		// The probes start at i = 1, so the start point is not tested; it was the previous leg's
		// end.
		for(int i = 1; i <= steps; i++)
		{
			Vec3 at = from.add(leg.scale(i / (double)steps));
			BlockPos block = BlockPos.containing(at);

			// An unloaded block ends the search with no hit.
			if(!level.isLoaded(block))
				return null;

			// Only blocks with a collision shape stop the shell, so plants and fluids are passed
			// through.
			if(!level.getBlockState(block).getCollisionShape(level, block).isEmpty())
				return at;
		}

		return null;
	}
}
