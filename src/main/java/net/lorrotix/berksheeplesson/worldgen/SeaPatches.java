package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Swaps sea biomes for their open-water variants, and host biomes for an
 * optional stormy biome, in noise patches that cover the configured share
 * of the area.
 */
public final class SeaPatches {
	/**
	 * Pairs a sea biome with the open-water variant that replaces it inside the open-noise
	 * patches.
	 */
	public record OpenSea(Holder<Biome> sea, Holder<Biome> open) {
		public static final Codec<OpenSea> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						Biome.CODEC.fieldOf("sea").forGetter(OpenSea::sea),
						Biome.CODEC.fieldOf("open").forGetter(OpenSea::open))
						.apply(i, OpenSea::new));
	}

	/** A stormy biome that replaces any of its host biomes over the given share of the area. */
	public record Stormy(Holder<Biome> biome, List<Holder<Biome>> hosts, float share) {
		public static final Codec<Stormy> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						Biome.CODEC.fieldOf("biome").forGetter(Stormy::biome),
						Biome.CODEC.listOf().fieldOf("hosts").forGetter(Stormy::hosts),
						Codec.floatRange(0F, 1F).optionalFieldOf("share", Float.valueOf(0.07F))
								.forGetter(Stormy::share))
						.apply(i, Stormy::new))
				;
	}

	/**
	 * Keyed by the sea's key. Biomes without a key are never looked up here, so they are never
	 * swapped.
	 */
	private final Map<ResourceKey<Biome>, Holder<Biome>> openOf = new HashMap<>();
	/**
	 * Reverse of openOf, from the open variant's key back to its sea, for parent().
	 */
	private final Map<ResourceKey<Biome>, Holder<Biome>> parentOf = new HashMap<>();
	private final Set<ResourceKey<Biome>> hostKeys = new HashSet<>();
	private final List<OpenSea> open;
	private final float openShare;
	private final Optional<Stormy> stormy;
	@Nullable
	private volatile Noises noises;

	/**
	 * A later pair with the same sea key overwrites an earlier one in openOf.
	 */
	public SeaPatches(List<OpenSea> open, float openShare, Optional<Stormy> stormy) {
		this.open = open;
		this.openShare = openShare;
		this.stormy = stormy;

		for (OpenSea pair : open) {
			pair.sea().unwrapKey().ifPresent(key -> this.openOf.put(key, pair.open()));
			pair.open().unwrapKey().ifPresent(key -> this.parentOf.put(key, pair.sea()));
		}

		stormy.ifPresent(w -> w.hosts().forEach(host -> host.unwrapKey().ifPresent(this.hostKeys::add)));
	}

	public List<OpenSea> open() {
		return this.open;
	}

	public float openShare() {
		return this.openShare;
	}

	public Optional<Stormy> stormy() {
		return this.stormy;
	}

	/** Every biome these patches can place. */
	public Stream<Holder<Biome>> biomes() {
		return Stream.concat(this.open.stream().map(OpenSea::open), this.stormy.stream().map(Stormy::biome));
	}

	/**
	 * The stormy biome where the given biome is one of its hosts and the storm
	 * noise at this quart position lies above its cut; otherwise the biome itself.
	 */
	public Holder<Biome> stormy(Holder<Biome> sea, int qx, int qz, Climate.Sampler sampler) {
		if (this.stormy.isEmpty()) return sea;

		Stormy weather = this.stormy.get();

		// True only when the biome has a key and that key is one of the hosts. An unkeyed biome is
		// always left as it is.
		if (!sea.unwrapKey().map(key -> !this.hostKeys.contains(key)).orElse(true)) {
			Noises n = this.noises(sampler);
			// Quart to block coordinates, e.g. qx 10 becomes block x 40, so noise scales read in
			// blocks.
			return n.stormy(qx << 2, qz << 2) > n.stormyCut ? weather.biome() : sea;
		}

		return sea;
	}

	/** Applies the storm first, then the open-water variant where the open noise lies above its cut. */
	public Holder<Biome> apply(Holder<Biome> sea, int qx, int qz, Climate.Sampler sampler) {
		Holder<Biome> storm = this.stormy(sea, qx, qz, sampler);
		// Compared by identity: stormy() returns the same holder when it makes no swap, so any
		// other holder means the storm won.
		if (storm != sea) return storm;

		Holder<Biome> bare = sea.unwrapKey().map(this.openOf::get).orElse(null);
		if (bare == null) return sea;

		Noises n = this.noises(sampler);
		return n.open(qx << 2, qz << 2) > n.openCut ? bare : sea;
	}

	/** The sea an open-water variant belongs to, or the biome itself. */
	public Holder<Biome> parent(Holder<Biome> biome) {
		return biome.unwrapKey().map(this.parentOf::get).orElse(biome);
	}

	/**
	 * The cache is rebuilt whenever a different sampler instance arrives. Both noises and both
	 * cuts then come from that sampler's seed.
	 */
	private Noises noises(Climate.Sampler sampler) {
		Noises n = this.noises;

		if (n == null || n.sampler != sampler) {
			n = new Noises(sampler, seedOf(sampler), this.openShare,
					this.stormy.map(Stormy::share).orElse(0F));
			this.noises = n;
		}

		return n;
	}

	/** Derives a seed from the sampler's temperature and humidity at a few fixed points. */
	private static long seedOf(Climate.Sampler sampler) {
		long seed = 199712421L;
		int[][] places = {{1234, -5678}, {-9100, 4321}, {27, 31000}};

		for (int[] at : places) {
			DensityFunction.SinglePointContext point = new DensityFunction.SinglePointContext(at[0], 0, at[1]);
			seed = seed * 31L + Double.doubleToLongBits(sampler.temperature().compute(point));
			seed = seed * 31L + Double.doubleToLongBits(sampler.humidity().compute(point));
		}

		return seed;
	}

	private static final class Noises {
		final Climate.Sampler sampler;
		final SimplexNoise openBig, openSmall, stormBig, stormSmall;
		final double openCut, stormyCut;

		Noises(Climate.Sampler sampler, long seed, float openShare, float stormyShare) {
			// The sampler is stored before the noises because the cut-offs below sample open() and
			// stormy(), which need every noise built first.
			this.sampler = sampler;
			// Four different salts on the same seed give four independent noises.
			this.openBig = new SimplexNoise(new LegacyRandomSource(seed ^ 0x9e7L));
			this.openSmall = new SimplexNoise(new LegacyRandomSource(seed ^ 0x5ea11L));
			this.stormBig = new SimplexNoise(new LegacyRandomSource(seed ^ 0x570a3L));
			this.stormSmall = new SimplexNoise(new LegacyRandomSource(seed ^ 0x6a1eL));

			this.openCut = cutOff(this::open, openShare, seed);
			// A shifted seed keeps the storm samples from landing on the same points as the open
			// ones.
			this.stormyCut = cutOff(this::stormy, stormyShare, seed + 1L);
		}

		/** A 160-block noise blurred by a 45-block one. */
		double open(double x, double z) {
			return 0.75 * this.openBig.getValue(x / 160D, z / 160D) + 0.25 * this.openSmall.getValue(x / 45D, z / 45D);
		}

		/** A 1300-block noise blurred by a 150-block one. */
		double stormy(double x, double z) {
			return 0.9 * this.stormBig.getValue(x / 1300D, z / 1300D) + 0.1 * this.stormSmall.getValue(x / 150D, z / 150D);
		}

		/**
		 * The value above which `share` of the field lies, estimated from 8192
		 * random samples over a 60000-block square.
		 */
		private static double cutOff(Field field, float share, long seed) {
			// With MAX_VALUE no finite noise value can exceed the cut, so nothing is placed. With
			// -MAX_VALUE every value exceeds it.
			if (share <= 0F) return Double.MAX_VALUE;
			if (share >= 1F) return -Double.MAX_VALUE;

			Random random = new Random(seed);
			double[] values = new double[8192];

			for (int i = 0; i < values.length; i++) {
				values[i] = field.at((random.nextDouble() - 0.5) * 60000D, (random.nextDouble() - 0.5) * 60000D);
			}

			Arrays.sort(values);
			// For a share of 0.07 the index is round(8192 * 0.93) = 7619, leaving about 7% of
			// samples above it. The min keeps a tiny share from rounding the index to 8192.
			return values[Math.min(values.length - 1, Math.round(values.length * (1F - share)))];
		}
	}

	@FunctionalInterface
	private interface Field {
		double at(double x, double z);
	}
}
