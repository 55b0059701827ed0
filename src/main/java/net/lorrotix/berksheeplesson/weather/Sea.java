package net.lorrotix.berksheeplesson.weather;

import net.lorrotix.berksheeplesson.block.FrozenAlgaeBlock;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Sea-state model.
 *
 * <p>The sea state (0..4) follows the wind speed in knots over sea biomes, with
 * biome tags raising it. The surface height combines a crest field travelling
 * with the settled wind, rogue waves from storm cells and whirlpool swell, and
 * fades out near shores.
 */
public final class Sea {
	private Sea() {}

	public static final TagKey<Biome> DEEP = tag("waves/deep");

	/** Biomes whose state never drops below {@link #HELHEIM_FLOOR}. */
	public static final TagKey<Biome> HELHEIM = tag("waves/helheim");

	/** Added to the state in deep biomes. */
	public static final double DEEP_EXTRA = 0.75;

	public static final double HELHEIM_FLOOR = 2.2;

	/** Main crest wavelength, in blocks. */
	private static final double LENGTH = 14.0;
	/** Main crest travel speed, in blocks per tick. */
	private static final double SPEED = 0.08;
	/** Number of heading slots the crest field is built on. */
	private static final int HEADINGS = 16;

	private static TagKey<Biome> tag(String name) {
		return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("berksheepmod", name));
	}

	/** Knot breakpoints and the sea states they map to, interpolated linearly between. */
	private static final double[] KNOTS = {0, 5.5, 15.5, 27.5, 40.5, 55.5};
	/**
	 * Example: 10 knots gives 0.5 + (10 − 5.5) / 10 = 0.95. 55.5 knots and above give 4. Negative
	 * knots extrapolate below 0, and state() clamps that.
	 */
	private static final double[] STATE = {0, 0.5, 1.5, 2.5, 3.5, 4.0};

	public static double stateOfKnots(double knots) {
		for (int i = 1; i < KNOTS.length; i++) {
			if (knots < KNOTS[i]) {
				return Mth.lerp((knots - KNOTS[i - 1]) / (KNOTS[i] - KNOTS[i - 1]), STATE[i - 1], STATE[i]);
			}
		}
		return 4;
	}

	public static double state(Level level, double x, double z) {
		return state(level, x, z, level.getGameTime());
	}

	/** Same model at a given game time — pass {@code gameTime + partialTick} to
	 *  animate smoothly between server ticks. */
	public static double state(Level level, double x, double z, double t) {
		if (!Wind.active(level)) return 0;
		// The biome is read at sea level, so its value does not depend on the caller's height.
		BlockPos at = BlockPos.containing(x, level.getSeaLevel(), z);
		Holder<Biome> biome = level.getBiome(at);
		if (!Wind.isSea(biome)) return 0;
		double state = stateOfKnots(Wind.knots(Wind.at(level, x, level.getSeaLevel() + 1, z, t)));
		// The floor is applied before the deep bonus, so a deep Helheim biome reaches at least
		// 2.95.
		if (biome.is(HELHEIM)) state = Math.max(state, HELHEIM_FLOOR);
		if (biome.is(DEEP)) state += DEEP_EXTRA;
		return Mth.clamp(state, 0, 4);
	}

	/** Travel heading of the waves: the settled wind's direction, east when there is none. */
	public static Vec3 heading(Level level, double x, double z) {
		Vec3 wind = Wind.settled(level, x, z);
		double length = wind.length();
		return length < 0.0001 ? new Vec3(1, 0, 0) : wind.scale(1 / length);
	}

	/** Crest factor 0..1 at a point: the heading is split between its two nearest
	 *  of {@link #HEADINGS} slots, and their crest fields are blended. Crests get
	 *  broader as the state grows. */
	public static double crest(Vec3 heading, double state, double x, double z, double t) {
		if (state <= 0.05) return 0;
		// A lower exponent gives broader crests. State 1 gives 6.8, state 4 gives 3.2, and the
		// clamp keeps it within 3..8.
		double exp = Mth.clamp(8.0 - state * 1.2, 3.0, 8.0);
		// atan2 spans −π..π, so a spans −8..8. Slot k + 1 = 8 lands where slot −8 does, because
		// cos and sin repeat, so no wrap is needed.
		double a = Math.atan2(heading.z, heading.x) / (Math.PI * 2) * HEADINGS;
		int k = Mth.floor(a);
		double w = a - k;
		return (1 - w) * along(k, exp, x, z, t) + w * along(k + 1, exp, x, z, t);
	}

	/** Crest field for heading slot {@code k}: a main wave and a slower, shorter cross wave. */
	private static double along(int k, double exp, double x, double z, double t) {
		double h = Math.PI * 2 * k / HEADINGS;
		double hx = Math.cos(h), hz = Math.sin(h);
		// Negative cosines are clipped to 0 before pow. This keeps troughs flat and the base never
		// negative. The main crest passes a point every 175 ticks, the cross wave every 131.25.
		double main = Math.pow(Math.max(0, Math.cos(Math.PI * 2 * (x * hx + z * hz - SPEED * t) / LENGTH)), exp);
		double side = h + 0.7;
		double cross = Math.pow(Math.max(0, Math.cos(Math.PI * 2 * (x * Math.cos(side) + z * Math.sin(side) - 0.064 * t) / 8.4)), exp) * 0.6;
		return Math.max(main, cross);
	}

	/**
	 * Small surface ripple at a point, on the nearest heading slot with no
	 * interpolation. {@code [0,1]}.
	 */
	public static double ripple(Vec3 heading, double x, double z, double t) {
		double a = Math.atan2(heading.z, heading.x) / (Math.PI * 2) * HEADINGS;
		// Rounding picks one slot, so the ripple switches pattern suddenly as the heading crosses
		// a half-slot.
		int k = Math.round((float) a);
		double h = Math.PI * 2 * k / HEADINGS;
		double hx = Math.cos(h), hz = Math.sin(h);
		double along = x * hx + z * hz - 0.025 * t;
		double across = -x * hz + z * hx;
		double v = 0.6 * Math.sin(along / 1.7 + 1.3 * Math.sin(across / 2.9))
			+ 0.4 * Math.sin(across / 2.3 + along / 4.1 + 0.015 * t);
		// v lies within −1..1 because the weights sum to 1. The clamp only catches rounding.
		return Mth.clamp(v * 0.5 + 0.5, 0, 1);
	}

	/** How many ripple layers run at this state: {@code min(3, levelOf(state))}. */
	public static int rippleLayers(double state) {
		return Math.min(3, levelOf(state));
	}

	/** Crest amplitude in blocks: zero below state 0.5, up to 2 at state 4. */
	public static double amplitude(double state) {
		// State 2 gives about 0.71 blocks. The jump at 0.5 goes from 0 to about 0.09.
		return state < 0.5 ? 0 : 2.0 * Math.pow(Math.min(state, 4.0) / 4.0, 1.5);
	}

	/**
	 * The sea surface height at a point, relative to the resting surface: wind
	 * crests, rogue waves and whirlpool swell, faded near shores.
	 */
	public static double height(Level level, double x, double z, double t) {
		double state = state(level, x, z, t);
		double swell = Whirlpools.swell(level, x, z, t);
		// Below the calm threshold only a whirlpool has anything to say.
		if (state < 0.5 && swell <= 0) return 0;
		double fade = shoreFade(level, Mth.floor(x), Mth.floor(z));
		// Only the whirlpool swell applies here. Crests and rogue waves are skipped entirely.
		if (state < 0.5) return swell * fade;
		double crest = crest(heading(level, x, z), state, x, z, t);
		// calm damps only the wind crests. Rogue waves and swell pass through at full height.
		return (amplitude(state) * crest * Whirlpools.calm(level, x, z, t) + rogue(level, x, z, t) + swell) * fade;
	}

	/**
	 * Rogue wave height at a point: the tallest active rogue wave of the level's
	 * storm cells here, or zero.
	 */
	public static double rogue(Level level, double x, double z, double t) {
		double most = 0;
		for (StormCell cell : Storms.cells(level)) {
			StormCell.Rogue wave = cell.rogue(t);
			if (wave != null) most = Math.max(most, wave.at(x, z) * wave.height());
		}
		return most;
	}

	public static final int SHORE_FADE = 3;

	/**
	 * How much of the sea lives at this column, 0..1 — the waves fade out within
	 * {@link #SHORE_FADE} blocks of a column that is not open sea.
	 */
	public static double shoreFade(Level level, int x, int z) {
		// Rings are square, measured by the larger of the two offsets. A non-open column in ring r
		// gives (r − 1) / 3: adjacent gives 0, ring 3 gives 2/3. Up to 48 open() calls.
		for (int r = 1; r <= SHORE_FADE; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
					if (!open(level, x + dx, z + dz)) return (r - 1) / (double) SHORE_FADE;
				}
			}
		}
		return 1;
	}

	/**
	 * Open sea at a column: water at sea level with only air or floating sea
	 * blocks over it, nothing built above, and no ice within two blocks. Unloaded
	 * columns count as open.
	 */
	public static boolean open(Level level, int x, int z) {
		BlockPos water = new BlockPos(x, level.getSeaLevel() - 1, z);
		// An unloaded neighbour never fades or blocks the sea.
		if (!level.isLoaded(water)) return true;
		BlockState over = level.getBlockState(water.above());
		if (!level.getFluidState(water).is(FluidTags.WATER)
			|| !(over.isAir() || floats(over))) return false;
		// Anything motion-blocking above the water shelters the column.
		if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) > water.getY() + 1) return false;
		return !iceNear(level, x, water.getY(), z);
	}

	/**
	 * Ice within two blocks of the column, checked along the four axes.
	 */
	private static boolean iceNear(Level level, int x, int y, int z) {
		var at = new BlockPos.MutableBlockPos();
		// Only the four axis directions are checked. A diagonal ice block is missed.
		for (int r = 1; r <= 2; r++) {
			if (isIce(level, at.set(x + r, y, z)) || isIce(level, at.set(x - r, y, z))
				|| isIce(level, at.set(x, y, z + r)) || isIce(level, at.set(x, y, z - r))) return true;
		}
		return false;
	}

	private static boolean isIce(Level level, BlockPos pos) {
		// An unloaded neighbour never counts as ice.
		if (!level.isLoaded(pos)) return false;
		BlockState state = level.getBlockState(pos);
		return state.is(BlockTags.ICE) || state.getBlock() instanceof FrozenAlgaeBlock;
	}

	/** Blocks on the water surface that still count as open sea: the sea tracks
	 *  and the moss mat. */
	public static boolean floats(BlockState state) {
		return state.is(ModBlocks.SEA_TRACK.get())
			|| state.is(ModBlocks.FROZEN_SEA_TRACK.get())
			|| state.is(ModBlocks.ASH_SEA_TRACK.get())
			|| state.is(ModBlocks.MOSS_MAT.get());
	}

	/** The resting sea surface height — the top of water at sea level. */
	public static double surface(Level level) {
		// A water source's top sits 8/9 of a block up. With sea level 63 this gives about 62.89.
		return level.getSeaLevel() - 1 + 8.0 / 9.0;
	}

	/** The state names, for commands and displays. */
	public static String nameOf(double state) {
		if (state < 0.5) return "calm";
		if (state < 1.5) return "choppy";
		if (state < 2.5) return "rough";
		if (state < 3.5) return "heavy";
		return "raging";
	}

	/** The state as a whole level 0..4. */
	public static int levelOf(double state) {
		// Uses the same thresholds as nameOf. Keep the two in step.
		if (state < 0.5) return 0;
		if (state < 1.5) return 1;
		if (state < 2.5) return 2;
		if (state < 3.5) return 3;
		return 4;
	}
}
