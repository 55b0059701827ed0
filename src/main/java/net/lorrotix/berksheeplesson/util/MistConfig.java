package net.lorrotix.berksheeplesson.util;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client draw settings for mist, waves and weather effects.
 */
public final class MistConfig
{
	public enum Quality
	{
		/** Everything, including the scattered cloud cubes inside the fog. */
		FANCY,
		/** No cloud cubes -- the fog and its sheets only. Always at least this under a shader pack. */
		FAST,
		/** Just each mist block's outer fog shell. The cheapest by far. */
		MINIMAL
	}

	public enum Corner
	{
		TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT
	}

	/**
	 * Built once in the static block below. Every value lives in either the "mist" or the
	 * "weather" section.
	 */
	public static final ModConfigSpec SPEC;

	public static final ModConfigSpec.EnumValue<Quality> QUALITY;
	public static final ModConfigSpec.IntValue DRAW_DISTANCE;
	public static final ModConfigSpec.IntValue DETAIL_DISTANCE;
	public static final ModConfigSpec.BooleanValue FILL_DRIFTS;
	public static final ModConfigSpec.BooleanValue BIOME_TINT;

	// waves and ambient weather effects (spray, shore splashes, storm debris) -- how far, how much,
	// and whether they draw at all.
	public static final ModConfigSpec.IntValue WAVE_DISTANCE;
	public static final ModConfigSpec.BooleanValue FAR_WAVES;
	// how far from the player floating mats (algae, frozen algae, ash) still ride the waves.
	// 0 never lifts them.
	public static final ModConfigSpec.IntValue LIFTED_MAT_DISTANCE;
	public static final ModConfigSpec.DoubleValue WAVE_SEE_THROUGH;
	public static final ModConfigSpec.BooleanValue SHOW_GAUGE;
	public static final ModConfigSpec.EnumValue<Corner> GAUGE_CORNER;
	public static final ModConfigSpec.DoubleValue PARTICLES;

	static
	{
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		builder.comment("Mist and storm clouds: how much your computer draws. Turn these down if big clouds lag.",
			"Applied in game when the file is saved; no restart needed.").push("mist");

		// The defaults given here must match the fallbacks the getters return before load: FANCY,
		// 100, 40, true, true, 128, true, 32, 0.7, true, TOP_RIGHT, 1.
		QUALITY = builder
			.comment("FANCY: everything, including the little cloud cubes inside the fog (the heaviest part).",
				"FAST: no little cloud cubes -- the fog and its sheets only. Under a shader pack this is",
				"always at least FAST.",
				"MINIMAL: just each mist block's outer fog shell. Cheapest by far.")
			.defineEnum("quality", Quality.FANCY);

		DRAW_DISTANCE = builder
			.comment("How far away mist is drawn, in blocks. It fades out over the last half of this.")
			.defineInRange("drawDistance", 100, 24, 160);

		DETAIL_DISTANCE = builder
			.comment("Past this many blocks only the outside of a cloud is drawn, not the blocks inside it.")
			.defineInRange("detailDistance", 40, 0, 160);

		// The file key is "fillInsideClouds", not the field's name.
		FILL_DRIFTS = builder
			.comment("Draw half the blocks inside a cloud even up close (true), or only its outside (false).",
				"False is lighter and looks much the same from outside a cloud.")
			.define("fillInsideClouds", true);

		BIOME_TINT = builder
			.comment("Tint mist slightly with the biome's colour. Costs a little each time a cloud is rebuilt.")
			.define("biomeTint", true);

		builder.pop();

		builder.comment("Waves and weather effects: how much your computer draws (1.111). Applied at once; no restart.")
		   .push("weather");

		WAVE_DISTANCE = builder
			.comment("How far away waves are drawn, in blocks. Lower for a slow computer, higher for a strong one.",
				"Whirlpools are always drawn out to your render distance whatever this says.")
			.defineInRange("waveDistance", 128, 16, 192);

		FAR_WAVES = builder
			.comment("Work out and draw the simpler, coarser waves past the near ones (2026-11-23). Off saves framerate on a slow",
				"computer: the sea past about 40 blocks then lies flat. Whirlpools are drawn either way.")
			.define("farWaves", true);

		LIFTED_MAT_DISTANCE = builder
			.comment("How far out floating mats (algae, frozen algae, ash) ride the waves, in blocks (2026-11-23). Each one is drawn",
				"again every frame, so stormy seas full of mats cost framerate; lower is faster. 0 never lifts them.")
			.defineInRange("liftedMatDistance", 32, 0, 40);

		WAVE_SEE_THROUGH = builder
			.comment("How see-through the raised water of waves and whirlpools is: 1.0 as see-through as it is drawn,",
				"0.7 (the default) 30% more solid, 0.2 nearly opaque.")
			.defineInRange("waveSeeThrough", 0.7D, 0.2D, 1.0D);

		SHOW_GAUGE = builder
			.comment("Show the wind and sea gauge when it matters (at sea, flying, aiming, in a storm).")
			.define("showGauge", true);

		GAUGE_CORNER = builder
			.comment("Which corner of the screen the gauge sits in.")
			.defineEnum("gaugeCorner", Corner.TOP_RIGHT);

		// The range reaches 2, so particles() can also multiply counts up.
		PARTICLES = builder
			.comment("How much sea spray, crest spray, shore splashes, bow splashes and storm debris: 1.0 as designed,",
				"0.5 half, 0 none. Lower it if storms at sea lag.")
			.defineInRange("weatherParticles", 1D, 0D, 2D);

		builder.pop();

		SPEC = builder.build();
	}

	private MistConfig() {}

	/** FANCY until the config has loaded. */
	public static Quality quality()
	{
		// Each getter returns the spec's default until the file is loaded, so callers never need
		// to check isLoaded.
		return SPEC.isLoaded() ? QUALITY.get() : Quality.FANCY;
	}

	/** 100 until the config has loaded. */
	public static int drawDistance()
	{
		return SPEC.isLoaded() ? DRAW_DISTANCE.get() : 100;
	}

	public static int detailDistance()
	{
		return SPEC.isLoaded() ? DETAIL_DISTANCE.get() : 40;
	}

	public static boolean fillDrifts()
	{
		return !SPEC.isLoaded() || FILL_DRIFTS.get();
	}

	public static boolean biomeTint()
	{
		return !SPEC.isLoaded() || BIOME_TINT.get();
	}

	/** on until the config has loaded, so the waves draw before it is read. */
	public static boolean farWaves()
	{
		return !SPEC.isLoaded() || FAR_WAVES.get();
	}

	public static int liftedMatDistance()
	{
		return SPEC.isLoaded() ? LIFTED_MAT_DISTANCE.get() : 32;
	}

	public static int waveDistance()
	{
		return SPEC.isLoaded() ? WAVE_DISTANCE.get() : 128;
	}

	public static float waveSeeThrough()
	{
		return SPEC.isLoaded() ? WAVE_SEE_THROUGH.get().floatValue() : 0.7F;
	}

	public static boolean showGauge()
	{
		return !SPEC.isLoaded() || SHOW_GAUGE.get();
	}

	public static Corner gaugeCorner()
	{
		return SPEC.isLoaded() ? GAUGE_CORNER.get() : Corner.TOP_RIGHT;
	}

	/**
	 * A particle count scaled by the particle setting. At 1 the count passes untouched; otherwise
	 * the fraction is rounded up at random, so 6 at 0.5 is three on average rather than six or none.
	 */
	public static int particles(int count)
	{
		double amount = SPEC.isLoaded() ? PARTICLES.get() : 1D;

		// At exactly 1 the count is returned as is, which skips the random draw.
		if (amount == 1D) return count;

		// Example: 5 at 0.3 scales to 1.5, giving 1, plus one more half the time. nextDouble is
		// below 1, so a whole result never gains an extra one.
		double scaled = count * amount;
		int whole = (int)scaled;

		return whole + (ThreadLocalRandom.current().nextDouble() < scaled - whole ? 1 : 0);
	}

	/**
	 * A hash of the mist draw settings; it changes whenever any of them does.
	 */
	public static int signature()
	{
		// Only the five mist settings feed this, so changing a wave or weather setting leaves it
		// unchanged. Before load it hashes the defaults.
		return Objects.hash(quality(), drawDistance(), detailDistance(), fillDrifts(), biomeTint());
	}
}
