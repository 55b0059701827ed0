package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.worldgen.biomes.CoralDry;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * A sea stack: a rocky islet standing in the water, usually with a little grass on top.
 * Some rolls make a sea arch instead.
 */
public class SeaStackFeature extends Feature<SeaStackFeature.Config> {
	/**
	 * The tide band reaches two blocks below and one above the water.
	 */
	static final int TIDE_BELOW = 2, TIDE_ABOVE = 1;

	static final int MIN_DEPTH = 4;
	/**
	 * Main stacks reaching at least TOWER_MIN above the water may get blades.
	 */
	static final int TOWER_MIN = 80, TOWER_MAX = 130;

	/**
	 * Must equal the 48-block mask width set in placeAt, because arch clamps with it.
	 */
	private static final int SPAN = 48;

	/** Sea cave tunnel size: half width and half height of its cross section. */
	private static final double CAVE_WIDE = 2.2, CAVE_HIGH = 2.6, CAVE_WALL = 1.8;

	/** Rocks the stack may be layered in, and the share of bands that use them. */
	public record Strata(List<BlockState> rocks, float share) {
		public static final Strata NONE = new Strata(List.of(), 0.0F);

		public static final Codec<Strata> CODEC = RecordCodecBuilder.create(i -> i.group(
				BlockState.CODEC.listOf().fieldOf("rocks").forGetter(Strata::rocks),
				Codec.floatRange(0.0F, 1.0F).fieldOf("share").forGetter(Strata::share)
		).apply(i, Strata::new));
	}

	public record Config(BlockState moss, BlockState mossyStone, BlockState rock, BlockState otherRock, float mossShare, int mossAbove,
						 Optional<BlockState> accent, float accentShare, Optional<BlockState> tideRock, Optional<BlockState> tideOtherRock,
						 Optional<BlockState> cap, float scorch,
						 /** Used instead of {@code rock} below the water. */
						 Optional<BlockState> underwaterRock, float tidePools, float seaCave,
						 /** Layers rolled per three-block band of the column. */
						 Strata strata) implements FeatureConfiguration {
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
				BlockState.CODEC.fieldOf("moss").forGetter(Config::moss),
				BlockState.CODEC.fieldOf("mossy_stone").forGetter(Config::mossyStone),
				BlockState.CODEC.optionalFieldOf("rock", Blocks.DEEPSLATE.defaultBlockState()).forGetter(Config::rock),
				BlockState.CODEC.optionalFieldOf("other_rock", Blocks.TUFF.defaultBlockState()).forGetter(Config::otherRock),
				Codec.floatRange(0.0F, 1.0F).optionalFieldOf("moss_share", 1.0F).forGetter(Config::mossShare),
				// Moss only grows at least this many blocks above the water.
				Codec.INT.optionalFieldOf("moss_above", -1000).forGetter(Config::mossAbove),
				// Optional accent block mixed in place of some of the rock.
				BlockState.CODEC.optionalFieldOf("accent").forGetter(Config::accent),
				Codec.floatRange(0.0F, 1.0F).optionalFieldOf("accent_share", 0.0F).forGetter(Config::accentShare),
				// Optional waterline variants of rock and other rock on exposed faces.
				BlockState.CODEC.optionalFieldOf("tide_rock").forGetter(Config::tideRock),
				BlockState.CODEC.optionalFieldOf("tide_other_rock").forGetter(Config::tideOtherRock),
				// Optional block replacing the rock on up-facing surfaces above the water.
				BlockState.CODEC.optionalFieldOf("cap").forGetter(Config::cap),
				Codec.floatRange(0.0F, 1.0F).optionalFieldOf("scorch", 0.0F).forGetter(Config::scorch),
				// Optional block replacing the rock below the water.
				BlockState.CODEC.optionalFieldOf("underwater_rock").forGetter(Config::underwaterRock),
				Codec.floatRange(0.0F, 1.0F).optionalFieldOf("tide_pools", 0.0F).forGetter(Config::tidePools),
				Codec.floatRange(0.0F, 1.0F).optionalFieldOf("sea_cave", 0.0F).forGetter(Config::seaCave),
				Strata.CODEC.optionalFieldOf("strata", Strata.NONE).forGetter(Config::strata)
		).apply(i, (moss, mossyStone, rock, otherRock, mossShare, mossAbove, accent, accentShare, tideRock, tideOtherRock, cap, scorch, under, tidePools, seaCave, strata)
				-> new Config(moss, mossyStone, rock, otherRock, mossShare, mossAbove, accent, accentShare, tideRock, tideOtherRock, cap, scorch, under, tidePools, seaCave, strata)));

		/** Without striations. */
		public Config(BlockState moss, BlockState mossyStone, BlockState rock, BlockState otherRock, float mossShare, int mossAbove,
					   Optional<BlockState> accent, float accentShare, Optional<BlockState> tideRock, Optional<BlockState> tideOtherRock,
					   Optional<BlockState> cap, float scorch, Optional<BlockState> underwaterRock, float tidePools, float seaCave) {
			this(moss, mossyStone, rock, otherRock, mossShare, mossAbove, accent, accentShare, tideRock, tideOtherRock, cap, scorch, underwaterRock, tidePools, seaCave, Strata.NONE);
		}

		/** Without underwater rock, tide pools, sea caves or striations. */
		public Config(BlockState moss, BlockState mossyStone, BlockState rock, BlockState otherRock, float mossShare, int mossAbove,
					   Optional<BlockState> accent, float accentShare, Optional<BlockState> tideRock, Optional<BlockState> tideOtherRock, Optional<BlockState> cap, float scorch) {
			this(moss, mossyStone, rock, otherRock, mossShare, mossAbove, accent, accentShare, tideRock, tideOtherRock, cap, scorch, Optional.empty(), 0.0F, 0.0F, Strata.NONE);
		}

		/** Only moss and the two rocks. */
		public Config(BlockState moss, BlockState mossyStone, BlockState rock, BlockState otherRock, float mossShare, int mossAbove) {
			this(moss, mossyStone, rock, otherRock, mossShare, mossAbove, Optional.empty(), 0.0F, Optional.empty(), Optional.empty(), Optional.empty(), 0.0F);
		}

		/** Deepslate and tuff with the given moss everywhere it may grow. */
		public static Config mossed(BlockState moss, BlockState mossyStone) {
			return new Config(moss, mossyStone, Blocks.DEEPSLATE.defaultBlockState(), Blocks.TUFF.defaultBlockState(), 1.0F, -1000);
		}
	}

	/** A roll in [0, 1) for a position and a salt. */
	interface Dice {
		float roll(int x, int y, int z, int index);
	}

	public SeaStackFeature(Codec<Config> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<Config> context) {
		RandomSource random = context.random();
		int stacks = ModConfig.rolls(ModConfig.seaStackAmount(), random);
		boolean placed = false;
		for (int i = 0; i < stacks; i++) {
			BlockPos origin = context.origin();
			if (i > 0) {
				// Further stacks land at random spots in the same chunk.
				int x = (origin.getX() & ~15) + random.nextInt(16);
				int z = (origin.getZ() & ~15) + random.nextInt(16);
				origin = new BlockPos(x, context.level().getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z), z);
			}
			placed |= placeAt(context, origin);
		}
		return placed;
	}

	private boolean placeAt(FeaturePlaceContext<Config> context, BlockPos origin) {
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		int water = context.chunkGenerator().getSeaLevel();
		// Too shallow for a stack.
		if (water - origin.getY() < MIN_DEPTH) return false;

		// XZ: the origin's chunk with one chunk around it; Y: from a little below the origin up to
		// the water plus the tallest stack.
		ChunkPos chunk = new ChunkPos(origin);
		// The 48 by 48 box is the origin chunk plus one chunk on each side, and SPAN must stay
		// equal to it. The top is capped at the max build height minus 3, so y1 + 2, the top of
		// tall grass, is still a buildable block.
		Mask mask = new Mask(chunk.getMinBlockX() - 16, chunk.getMinBlockZ() - 16, SPAN, SPAN,
				Math.max(level.getMinBuildHeight(), origin.getY() - 24),
				Math.min(level.getMaxBuildHeight() - 3, water + (int)(134.0 * Math.max(1.0, ModConfig.seaStackHeight()))));
		SimplexNoise noise = new SimplexNoise(random);

		// One roll in five, scaled by the configured arch amount, makes an arch instead of a stack.
		double arches = ModConfig.seaArchAmount();
		// With an amount of 1 or more, one roll in five makes an arch. With 0.5, about one in ten
		// does.
		if (random.nextInt(5) == 0 && (arches >= 1.0 || random.nextDouble() < arches)) {
			arch(level, random, mask, noise, origin, water);
		} else {
			Stack stack = Stack.random(random, water);
			// Slide the stack so its whole body fits inside the mask.
			stack = stack.fitted(mask, origin.getX() + 0.5, origin.getZ() + 0.5);
			// Fitting comes before drawing because the mask silently drops cells outside its box.
			stack.draw(mask, noise, floorAt(level, stack.x, stack.z));

			// A tall tower may get one or two lower blades beside it, drawn into the same mask.
			if (stack.top() - water >= TOWER_MIN && random.nextBoolean()) {
				double angle = random.nextDouble() * Math.PI * 2.0;
				int extra = 1 + random.nextInt(2);
				for (int k = 1; k <= extra; k++) {
					// Alternate sides of the tower along one line.
					double side = (k % 2 == 1 ? 1.0 : -1.0) * stack.radius() * (0.8 + 0.4 * random.nextDouble()) * ((k + 1) / 2);
					double bx = stack.x() + Math.cos(angle) * side, bz = stack.z() + Math.sin(angle) * side;
					// The blade top is at least 6 below the tower top. For example, a tower 90
					// above the water gives blade tops from water + 55 to water + 84.
					int top = stack.top() - 6 - random.nextInt(Math.max(1, (stack.top() - water) / 3));
					Stack blade = new Stack(bx, bz, water, top, stack.radius() * (0.7 + 0.25 * random.nextDouble()),
							stack.taper(), stack.flare(), stack.leanX(), stack.leanZ(), false);
					// Uses the same widest extent as fitted.
					double base = blade.radius() * (1.0 + blade.flare()) + 2.0;
					// Skip blades that would not fit inside the mask.
					if (bx - base < mask.x0 || bx + base > mask.x0 + mask.sizeX
							|| bz - base < mask.z0 || bz + base > mask.z0 + mask.sizeZ) continue;
					blade.draw(mask, noise, floorAt(level, bx, bz));
				}
			}
			// Carved before the grounding pass, so anything it cuts loose is dropped.
			if (random.nextFloat() < context.config().seaCave()) seaCave(mask, stack, random);
		}

		// Drop anything that is not connected to solid ground.
		mask.keepGrounded(level);
		if (mask.isEmpty()) return false;

		// Skip stacks that would run into solid rock above the water.
		if (intoRock(level, mask, water)) return false;

		// Do not grow through structure pieces.
		if (mask.touches(StructureAvoid.pieces(level, mask.box(), 2))) return false;

		// This dice ignores position and salt and draws from the feature random on every call.
		// Rolls therefore depend on the order in which cells are visited, and every later random
		// draw shifts with them.
		build(level, (x, y, z, salt) -> random.nextFloat(), mask, water, mask.highest(), context.config(), null);

		// Both run on the finished stone.
		if (random.nextFloat() < context.config().scorch()) scorch(level, random, mask, water);
		if (random.nextFloat() < context.config().tidePools()) tidePools(level, random, mask, water);
		return true;
	}

	/** Whether any sampled mask cell at least two blocks above the water is already solid in the world. */
	private static boolean intoRock(WorldGenLevel level, Mask mask, int water) {
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		for (int i = mask.bits.nextSetBit(0); i >= 0; i = mask.bits.nextSetBit(i + 1)) {
			int y = mask.y(i);
			// Only every third layer from two above the water up is sampled.
			if (y < water + 2 || y % 3 != 0) continue;
			BlockState there = level.getBlockState(at.set(mask.x(i), y, mask.z(i)));
			if (there.isAir() || !there.getFluidState().isEmpty() || !there.isSolid()) continue;
			return true;
		}
		return false;
	}

	/**
	 * Carves an elliptical tunnel through the stack just above the waterline, in a random
	 * horizontal direction, if the stack is wide and tall enough.
	 */
	private static void seaCave(Mask mask, Stack stack, RandomSource random) {
		// Only stacks with a radius of at least 4 and at least 12 blocks above the water get a
		// cave.
		if (stack.radius() < 4.0 || stack.top() - stack.water() < 12) return;
		// Half a turn is enough because the tunnel runs straight through both sides.
		double angle = random.nextDouble() * Math.PI;
		double dx = Math.cos(angle), dz = Math.sin(angle);
		double cy = stack.water() + 1.0;
		// The square scan covers the flared base plus 3 blocks. Cells outside the box are skipped
		// by clear.
		int reach = (int)Math.ceil(stack.radius() * (1.0 + stack.flare()) + 3.0);
		for (int x = Mth.floor(stack.x() - reach); x <= Mth.floor(stack.x() + reach); x++) {
			for (int z = Mth.floor(stack.z() - reach); z <= Mth.floor(stack.z() + reach); z++) {
				double rx = x + 0.5 - stack.x(), rz = z + 0.5 - stack.z();
				// Distance from the tunnel's axis.
				double across = Math.abs(-dz * rx + dx * rz);
				for (int y = Mth.floor(cy - CAVE_HIGH); y <= Mth.ceil(cy + CAVE_HIGH); y++) {
					double a = across / CAVE_WIDE, b = (y + 0.5 - cy) / CAVE_HIGH;
					if (a * a + b * b <= 1.0) mask.clear(x, y, z);
				}
			}
		}
	}

	/**
	 * Turns up to three enclosed ledges a little above the water into pools with sea life,
	 * filling open air beside them with the block below.
	 */
	private static void tidePools(WorldGenLevel level, RandomSource random, Mask mask, int water) {
		List<BlockPos> ledges = new ArrayList<>();
		int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int i = mask.bits.nextSetBit(0); i >= 0; i = mask.bits.nextSetBit(i + 1)) {
			int x = mask.x(i), y = mask.y(i), z = mask.z(i);
			// Up-facing cells up to twelve blocks above the water with rock below.
			if (y < water + 1 || y > water + 12 || mask.has(x, y + 1, z) || !mask.contains(x, y + 1, z) || !mask.has(x, y - 1, z)) continue;
			boolean held = true;
			for (int[] d : sides) {
				if (!mask.has(x + d[0], y, z + d[1]) && !mask.has(x + d[0], y - 1, z + d[1])) held = false;
			}
			if (held) ledges.add(new BlockPos(x, y, z));
		}
		// Pools never exceed the ledges found, and each pool removes one ledge, so nextInt never
		// gets zero.
		int pools = Math.min(ledges.size(), 1 + random.nextInt(3));
		for (int n = 0; n < pools; n++) {
			BlockPos at = ledges.remove(random.nextInt(ledges.size()));
			BlockPos above = at.above();
			// A blocked ledge still counts toward the pool count.
			if (!level.getBlockState(above).isAir() && !level.getBlockState(above).canBeReplaced()) continue;
			for (int[] d : sides) {
				BlockPos side = at.offset(d[0], 0, d[1]);
				if (mask.has(side.getX(), side.getY(), side.getZ())) continue; // own stone, keeps its face
				BlockState rim = level.getBlockState(side.below());
				if (level.getBlockState(side).isAir()) {
					// Open sides are filled with the block under them to wall in the pool, with
					// grass swapped for dirt.
					level.setBlock(side, rim.is(Blocks.GRASS_BLOCK) ? Blocks.DIRT.defaultBlockState() : rim, Block.UPDATE_CLIENTS);
				}
			}
			if (level.getBlockState(above).is(Blocks.TALL_GRASS)) level.setBlock(above.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			float what = random.nextFloat();
			BlockState life = what < 0.4F ? Blocks.SEA_PICKLE.defaultBlockState().setValue(SeaPickleBlock.PICKLES, 1 + random.nextInt(3))
					: what < 0.75F ? Blocks.SEAGRASS.defaultBlockState() : Blocks.KELP.defaultBlockState();
			level.setBlock(at, life, Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Scorches a small ball of exposed rock in the upper third of the stack to ash stone and
	 * clears grass standing on it.
	 */
	private static void scorch(WorldGenLevel level, RandomSource random, Mask mask, int water) {
		int highest = mask.highest();
		// Only a substantial stack scorches.
		if (highest - water < 6) return;
		// For example, water 63 and highest 93 give from = 83.
		int from = water + (highest - water) * 2 / 3;
		// Pick one exposed cell uniformly by reservoir sampling.
		int chosen = -1, seen = 0;
		BlockPos.MutableBlockPos near = new BlockPos.MutableBlockPos();
		for (int i = mask.bits.nextSetBit(0); i >= 0; i = mask.bits.nextSetBit(i + 1)) {
			int x = mask.x(i), y = mask.y(i), z = mask.z(i);
			if (y < from || !face(level, mask, near, x, y, z)) continue;
			seen++;
			// The k-th candidate replaces the choice with chance 1/k, so every candidate ends up
			// equally likely.
			if (random.nextInt(seen) == 0) chosen = i;
		}
		if (chosen < 0) return;
		int cx = mask.x(chosen), cy = mask.y(chosen), cz = mask.z(chosen);
		// Radius 1.5 to 3.5.
		double r = 1.5 + random.nextDouble() * 2.0;
		int reach = (int)Math.ceil(r);
		BlockState burnt = ModBlocks.ASHSTONE.get().defaultBlockState();
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		for (int x = cx - reach; x <= cx + reach; x++) {
			for (int y = cy - reach; y <= cy + reach; y++) {
				for (int z = cz - reach; z <= cz + reach; z++) {
					if (!mask.has(x, y, z)) continue;
					if (Mth.square(x - cx) + Mth.square(y - cy) + Mth.square(z - cz) > r * r) continue;
					// Only exposed rock is scorched.
					if (!face(level, mask, near, x, y, z)) continue;
					level.setBlock(at.set(x, y, z), burnt, Block.UPDATE_CLIENTS);
					// Clear grass standing on the scorched block.
					at.move(0, 1, 0);
					// Grass is cleared only when both halves of tall grass would be inside the
					// box.
					if (mask.contains(x, y + 2, z)) {
						BlockState above = level.getBlockState(at);
						if (above.is(Blocks.SHORT_GRASS)) level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						else if (above.is(Blocks.TALL_GRASS)) {
							level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
							level.setBlock(at.move(0, 1, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
			}
		}
	}

	/** Whether any of the six neighbours is open. */
	private static boolean face(WorldGenLevel level, Mask mask, BlockPos.MutableBlockPos near, int x, int y, int z) {
		return open(level, mask, near.set(x, y + 1, z))
				|| open(level, mask, near.set(x + 1, y, z)) || open(level, mask, near.set(x - 1, y, z))
				|| open(level, mask, near.set(x, y, z + 1)) || open(level, mask, near.set(x, y, z - 1))
				|| open(level, mask, near.set(x, y - 1, z));
	}

	/**
	 * A sea stack's shape: a tapered, leaning column above the water whose base flares out
	 * toward the floor.
	 */
	record Stack(double x, double z, int water, int top, double radius, double taper, double flare,
				 double leanX, double leanZ,
				 /** Keeps the upper part at least 0.35 of the full taper wide. */
				 boolean flat) {
		/** Rolls a stack: mostly short or modest, sometimes a tall tower. */
		static Stack random(RandomSource random, int water) {
			float roll = random.nextFloat();
			// The rolls split 20% into 4 to 14, 48% into 15 to 45, 24% into 46 to 76 and 8% into
			// towers of 80 to 130.
			int height = roll < 0.20F ? 4 + random.nextInt(11)
					: roll < 0.68F ? 15 + random.nextInt(31)
					: roll < 0.92F ? 46 + random.nextInt(31)
					: TOWER_MIN + random.nextInt(TOWER_MAX - TOWER_MIN + 1);
			// For example, a height of 100 gives a radius of 6.5 to 9.5.
			double radius = 2.5 + random.nextDouble() * 3.0 + height / 25.0;
			double lean = random.nextFloat() < 0.3F ? 0.08 + random.nextDouble() * 0.14 : random.nextDouble() * 0.06;
			lean = Math.min(lean, 10.0 / height); // the crest may drift at most ten blocks
			double angle = random.nextDouble() * Math.PI * 2;
			// The configured height scales the rolled height.
			double tall = ModConfig.seaStackHeight();
			if (tall != 1.0) height = Math.max(4, (int)Math.round(height * tall));
			// The flat shape is only rolled for stacks taller than 10.
			boolean flat = height > 10 && random.nextFloat() < 0.12F;
			return new Stack(0.0, 0.0, water, water + height, radius, flat ? 0.25 : 0.55 + random.nextDouble() * 0.35,
					0.2 + random.nextDouble() * 0.7, Math.cos(angle) * lean, Math.sin(angle) * lean, flat);
		}

		/** Pulls the centre far enough from the mask edge for the whole body, flare and lean included. */
		Stack fitted(Mask mask, double wantX, double wantZ) {
			double base = radius * (1.0 + flare) + 2.0; // widest point of the body, plus slack
			double h = top - water;
			// The extent covers both the flared base and the top's drift from leaning, with 2
			// blocks of slack.
			double minX = Math.min(-base, leanX * h - 2.0), maxX = Math.max(base, leanX * h + 2.0);
			double minZ = Math.min(-base, leanZ * h - 2.0), maxZ = Math.max(base, leanZ * h + 2.0);
			double x = clampInto(wantX, mask.x0 - minX, mask.x0 + mask.sizeX - maxX);
			double z = clampInto(wantZ, mask.z0 - minZ, mask.z0 + mask.sizeZ - maxZ);
			return new Stack(x, z, water, top, radius, taper, flare, leanX, leanZ, flat);
		}

		/** Radius at a world height: 0 above the top, tapering from the water up, flaring toward the floor below. */
		double radiusAt(int y, int floor) {
			if (y > top) return 0.0;
			if (y >= water) {
				// f runs from 1 at the water down to 1 / (height + 1) at the top. For example,
				// with radius 6, taper 0.5 and a height of 35, the layer 26 above the water gets f
				// = 10 / 36 and a radius of about 3.2.
				double f = (top - y + 1.0) / (top - water + 1.0);
				if (flat) f = Math.max(f, 0.35);
				// The 0.6 floor keeps at least a one-cell spine up to the top.
				return Math.max(0.6, radius * Math.pow(f, taper));
			}
			// Max(1, ...) avoids dividing by zero when the floor is at or above the water. The
			// flare grows quadratically and reaches the full radius * (1 + flare) at the floor.
			double g = Mth.clamp((double)(water - y) / Math.max(1, water - floor), 0.0, 1.0);
			return radius * (1.0 + flare * g * g);
		}

		/** Draws the column from a little under the floor to the top. */
		void draw(Mask mask, SimplexNoise noise, int floor) {
			// Starting six blocks under the floor buries the foot in the seabed, which gives the
			// grounding pass solid cells to start from.
			for (int y = Math.max(mask.y0, floor - 6); y <= Math.min(mask.y1, top); y++) {
				double r = radiusAt(y, floor);
				double rise = Math.max(0, y - water);
				// The rise is zero below the water, so only the part above the water leans.
				mask.disc(noise, x + leanX * rise, y, z + leanZ * rise, r);
			}
		}
	}

	/** A sea arch: two legs rooted in the floor with a bowed beam between them. */
	private static void arch(WorldGenLevel level, RandomSource random, Mask mask, SimplexNoise noise, BlockPos origin, int water) {
		double span = 14 + random.nextInt(13);
		double angle = random.nextDouble() * Math.PI * 2;
		double dx = Math.cos(angle) * span / 2.0, dz = Math.sin(angle) * span / 2.0;
		// Keep both legs inside the box: slide the axis, never shrink the span.
		double cx = clampInto(origin.getX() + 0.5, mask.x0 + Math.abs(dx) + 10.0, mask.x0 + SPAN - Math.abs(dx) - 10.0);
		double cz = clampInto(origin.getZ() + 0.5, mask.z0 + Math.abs(dz) + 10.0, mask.z0 + SPAN - Math.abs(dz) - 10.0);
		// Beam ends: equal heights or the second end lower.
		int beamA = water + 14 + random.nextInt(20);
		// BeamB is either equal to beamA or lower but at least water + 5. For example, beamA =
		// water + 20 gives beamB in water + 5 .. water + 16.
		int beamB = random.nextBoolean() ? beamA : beamA - 4 - random.nextInt(Math.max(1, beamA - water - 8));
		double thick = 2.3 + random.nextDouble();

		double[][] legs = {{cx - dx, cz - dz, beamA}, {cx + dx, cz + dz, beamB}};
		for (int i = 0; i < 2; i++) {
			// The first leg may rise on above its beam as a spire; otherwise legs are flat-topped.
			int top = (int)legs[i][2] + 1 + random.nextInt(3);
			boolean spire = i == 0 && random.nextInt(3) == 0;
			if (spire) top += 10 + random.nextInt(16);
			Stack leg = new Stack(legs[i][0], legs[i][1], water, top,
					3.2 + random.nextDouble() * 1.3, 0.12 + random.nextDouble() * 0.13, 0.3 + random.nextDouble() * 0.3, 0.0, 0.0, !spire);
			leg.draw(mask, noise, floorAt(level, leg.x, leg.z));
		}

		beam(mask, noise, legs[0][0], beamA, legs[0][1], legs[1][0], beamB, legs[1][1], random.nextDouble() * 4.0, thick);
	}

	/** Overlapping balls along a chord bowed up by {@code bow} (parabolic). */
	static void beam(Mask mask, SimplexNoise noise, double ax, double ay, double az, double bx, double by, double bz, double bow, double thick) {
		double length = Math.sqrt(Mth.square(bx - ax) + Mth.square(by - ay) + Mth.square(bz - az));
		// Legs are at least 14 blocks apart, so steps is never zero.
		int steps = (int)Math.ceil(length * 3.0); // three balls per block
		for (int s = 0; s <= steps; s++) {
			double t = (double)s / steps;
			// 4 * t * (1 - t) peaks at 1 halfway, so the middle rises by bow, which is below 4.
			mask.ball(noise, Mth.lerp(t, ax, bx), Mth.lerp(t, ay, by) + bow * 4.0 * t * (1.0 - t), Mth.lerp(t, az, bz), thick);
		}
	}

	/**
	 * Writes the mask's cells as rock and moss, then adds grass on mossy tops. When
	 * {@code writable} is given, only cells inside it are written.
	 */
	static void build(WorldGenLevel level, Dice dice, Mask mask, int water, int highest, Config config, @Nullable BoundingBox writable) {
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos near = new BlockPos.MutableBlockPos();
		for (int i = mask.bits.nextSetBit(0); i >= 0; i = mask.bits.nextSetBit(i + 1)) {
			int x = mask.x(i), y = mask.y(i), z = mask.z(i);
			if (writable != null && !writable.isInside(x, y, z)) continue;
			// Never replace bedrock or block entities.
			at.set(x, y, z);
			BlockState was = level.getBlockState(at);
			if (was.is(Blocks.BEDROCK) || was.hasBlockEntity()) continue;

			boolean up = open(level, mask, near.set(x, y + 1, z));
			boolean side = open(level, mask, near.set(x + 1, y, z)) || open(level, mask, near.set(x - 1, y, z))
					|| open(level, mask, near.set(x, y, z + 1)) || open(level, mask, near.set(x, y, z - 1))
					|| open(level, mask, near.set(x, y - 1, z));

			// Each salt (0 rock, 4 accent, 9 and 10 strata, 1 and 3 moss, 5 and 6 tide, 2 grass)
			// keeps rolls at one cell apart when the dice are keyed by position.
			boolean first = dice.roll(x, y, z, 0) < 0.5F;
			BlockState state = first ? config.rock() : config.otherRock();
			// Underwater rock and the accent only replace the first rock, never the other rock.
			// Strata, moss, tide variants and the cap are applied afterwards and override them.
			if (first && y < water && config.underwaterRock().isPresent()) state = config.underwaterRock().get();
			if (first && config.accent().isPresent() && dice.roll(x, y, z, 4) < config.accentShare()) state = config.accent().get();
			// Striations: each three-block band, slanted a little by x and z, may wear one of the layers.
			if (!config.strata().rocks().isEmpty()) {
				// One band is three blocks thick and rises one block for every 8 blocks of x and
				// falls one for every 16 of z. For example, x = 16, z = 0 and y = 10 give
				// floorDiv(12, 3) = band 4.
				int bed = Math.floorDiv(y + (x >> 3) - (z >> 4), 3);
				// The roll is keyed by band alone, with fixed x and z, so a whole band shares one
				// choice.
				if (dice.roll(0, bed, 0, 9) < config.strata().share()) {
					List<BlockState> strata = config.strata().rocks();
					// Min clamps the index to the last rock.
					state = strata.get(Math.min(strata.size() - 1, (int)(dice.roll(0, bed, 0, 10) * strata.size())));
				}
			}

			// With the default of -1000, moss may grow at any height.
			boolean mossy = y - water >= config.mossAbove();
			boolean mossed = false;
			if (up && y >= water) {
				// Up-facing tops above the water use 0.95 times the share. Every other exposed
				// cell goes through mossChance.
				if (mossy && dice.roll(x, y, z, 1) < 0.95F * config.mossShare()) {
					state = moss(dice, x, y, z, 0.6F, config);
					mossed = true;
				}
			} else if ((up || side) && mossy) {
				if (dice.roll(x, y, z, 1) < mossChance(y, water, highest) * config.mossShare()) {
					state = moss(dice, x, y, z, 0.45F, config);
					mossed = true;
				}
			}

			// Waterline variants and the cap on exposed, unmossed rock.
			if (!mossed && (up || side)) {
				if (y >= water - TIDE_BELOW && y <= water + TIDE_ABOVE && dice.roll(x, y, z, 5) < 0.8F) {
					// == works here because Minecraft block states are shared instances, so equal
					// states are the same object.
					if (state == config.rock() && config.tideRock().isPresent()) state = config.tideRock().get();
					else if (state == config.otherRock() && config.tideOtherRock().isPresent()) state = config.tideOtherRock().get();
					else if (config.strata().rocks().contains(state) && config.tideRock().isPresent() && dice.roll(x, y, z, 6) < 0.5F)
						state = config.tideRock().get();
				}
				if (up && y >= water && state == config.rock() && config.cap().isPresent()) state = config.cap().get();
			}

			// Runs last, on whatever the earlier steps chose.
			if (y >= water) state = CoralDry.dead(state);
			level.setBlock(at, state, Block.UPDATE_CLIENTS);
		}

		// Grass pass: short or tall grass on some exposed moss tops above the water.
		for (int i = mask.bits.nextSetBit(0); i >= 0; i = mask.bits.nextSetBit(i + 1)) {
			int x = mask.x(i), y = mask.y(i), z = mask.z(i);
			if (writable != null && !writable.isInside(x, y, z)) continue;
			// y + 2 must stay in the box so that tall grass fits.
			if (y < water || mask.has(x, y + 1, z) || y + 2 > mask.y1) continue;
			at.set(x, y, z);
			if (!level.getBlockState(at).is(config.moss().getBlock())) continue;
			BlockPos above = at.above();
			if (!level.getBlockState(above).isAir()) continue;
			// This runs after every stone is written, so survival checks see the finished blocks.
			if (!Blocks.SHORT_GRASS.defaultBlockState().canSurvive(level, above)) continue;
			float roll = dice.roll(x, y, z, 2);
			// Short grass on 9% of eligible tops and tall grass on 1.5%.
			if (roll < 0.09F) {
				level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
			} else if (roll < 0.105F && level.getBlockState(above.above()).isAir()) {
				DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), above, Block.UPDATE_CLIENTS);
			}
		}
	}

	/**
	 * Chance of moss on an exposed face that is not an up-facing top above the water: fixed below
	 * and just above the water, then rising from 0.22 to 0.77 toward the top of the stack.
	 */
	private static float mossChance(int y, int water, int highest) {
		if (y < water) return 0.5F;
		if (y - water <= 2) return 0.45F;
		// For example, with 60 above the water to the top, a cell 45 up gives f = 0.75 and a
		// chance of about 0.33.
		double f = (double)(y - water) / Math.max(1, highest - water);
		double climb = Mth.clamp((f - 0.55) / 0.45, 0.0, 1.0);
		return (float)(0.22 + 0.55 * climb * climb);
	}

	/** Moss with chance {@code block}, mossy stone otherwise. */
	private static BlockState moss(Dice dice, int x, int y, int z, float block, Config config) {
		return dice.roll(x, y, z, 3) < block ? config.moss() : config.mossyStone();
	}

	/** Whether a position is open: not in the mask and either outside it or air, fluid or replaceable. */
	private static boolean open(WorldGenLevel level, Mask mask, BlockPos pos) {
		if (mask.has(pos.getX(), pos.getY(), pos.getZ())) return false;
		// Positions past the mask edge count as open without reading the world.
		if (!mask.contains(pos.getX(), pos.getY(), pos.getZ())) return true;
		BlockState state = level.getBlockState(pos);
		return state.isAir() || !state.getFluidState().isEmpty() || state.canBeReplaced();
	}

	/** Y of the top block of the ocean floor at a column. */
	private static int floorAt(WorldGenLevel level, double x, double z) {
		// The heightmap gives the first open block above the floor, hence -1.
		return level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, Mth.floor(x), Mth.floor(z)) - 1;
	}

	/** Clamps into [low, high], or returns the middle when the range is empty. */
	private static double clampInto(double value, double low, double high) {
		// Used when the body is wider than the room left in the mask.
		return low > high ? (low + high) / 2.0 : Mth.clamp(value, low, high);
	}

	/** One bit per cell of a box in the world. */
	static final class Mask {
		final int x0, z0, sizeX, sizeZ, y0, y1;
		final BitSet bits;

		Mask(int x0, int z0, int sizeX, int sizeZ, int y0, int y1) {
			this.x0 = x0;
			this.z0 = z0;
			this.sizeX = sizeX;
			this.sizeZ = sizeZ;
			this.y0 = y0;
			this.y1 = y1;
			// At least one layer, even if y1 is below y0.
			this.bits = new BitSet(sizeX * sizeZ * Math.max(1, y1 - y0 + 1));
		}

		boolean contains(int x, int y, int z) {
			return x >= x0 && x < x0 + sizeX && z >= z0 && z < z0 + sizeZ && y >= y0 && y <= y1;
		}

		boolean has(int x, int y, int z) {
			return contains(x, y, z) && bits.get(index(x, y, z));
		}

		void set(int x, int y, int z) {
			if (contains(x, y, z)) bits.set(index(x, y, z));
		}

		void clear(int x, int y, int z) {
			if (contains(x, y, z)) bits.clear(index(x, y, z));
		}

		boolean isEmpty() {
			return bits.isEmpty();
		}

		BoundingBox box() {
			return new BoundingBox(x0, y0, z0, x0 + sizeX - 1, y1, z0 + sizeZ - 1);
		}

		/** True if the mask reaches into any of these boxes. */
		boolean touches(List<BoundingBox> boxes) {
			if (boxes.isEmpty()) return false;
			for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
				int x = x(i), y = y(i), z = z(i);
				for (BoundingBox b : boxes) {
					if (b.isInside(x, y, z)) return true;
				}
			}
			return false;
		}

		int index(int x, int y, int z) {
			// Cells are laid out x fastest, then z, then y, so walking set bits in order goes
			// bottom layer first, and x(), z() and y() undo this. For example, with sizeX = sizeZ
			// = 48 the cell (x0 + 5, y0 + 2, z0 + 3) has index (2 * 48 + 3) * 48 + 5 = 4757.
			return ((y - y0) * sizeZ + (z - z0)) * sizeX + (x - x0);
		}

		int x(int i) {
			return x0 + i % sizeX;
		}

		int z(int i) {
			return z0 + i / sizeX % sizeZ;
		}

		int y(int i) {
			return y0 + i / (sizeX * sizeZ);
		}

		/**
		 * Keeps only cells connected (six-way, through the mask) to a cell that is already solid
		 * in the world; everything else would float.
		 */
		void keepGrounded(WorldGenLevel level) {
			BitSet reached = new BitSet(bits.size());
			// A cell enters the queue only when it is first marked in reached, so the number of
			// set cells bounds the queue.
			int[] queue = new int[bits.cardinality()];
			int head = 0, tail = 0;
			BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
			for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
				BlockState was = level.getBlockState(at.set(x(i), y(i), z(i)));
				// Seeds are mask cells whose world block is already neither air nor fluid. The
				// flood then spreads only through set mask cells.
				if (was.isAir() || !was.getFluidState().isEmpty()) continue;
				reached.set(i);
				queue[tail++] = i;
			}
			int[][] steps = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
			while (head < tail) {
				int i = queue[head++];
				for (int[] step : steps) {
					int x = x(i) + step[0], y = y(i) + step[1], z = z(i) + step[2];
					if (!has(x, y, z)) continue;
					int next = index(x, y, z);
					if (reached.get(next)) continue;
					reached.set(next);
					queue[tail++] = next;
				}
			}
			// Cells never reached are cleared. This pass only removes cells and never adds any.
			bits.and(reached);
		}

		/** Y of the highest set cell, or the bottom of the mask if it is empty. */
		int highest() {
			// Y is the slowest part of the index, so the last set bit always lies on the highest
			// occupied layer.
			int last = bits.length() - 1;
			return last < 0 ? y0 : y(last);
		}

		/**
		 * Y uses a smaller scale, so the roughness stretches 1.5 times longer vertically.
		 */
		private static final double GRAIN = 0.075, GRAIN_Y = 0.05;

		/**
		 * For example, r = 3 gives 0.42. From r of about 6.1 it stays at 0.7.
		 */
		private static double rough(double r) {
			return Math.min(0.7, 0.15 + 0.09 * r);
		}

		/** Sets a noise-roughened disc of cells at one height. */
		void disc(SimplexNoise noise, double cx, int y, double cz, double r) {
			double rough = rough(r);
			int reach = (int)Math.ceil(r + rough);
			int fromX = Math.max(x0, Mth.floor(cx) - reach), toX = Math.min(x0 + sizeX - 1, Mth.floor(cx) + reach);
			int fromZ = Math.max(z0, Mth.floor(cz) - reach), toZ = Math.min(z0 + sizeZ - 1, Mth.floor(cz) + reach);
			for (int x = fromX; x <= toX; x++) {
				for (int z = fromZ; z <= toZ; z++) {
					double d = Math.sqrt(Mth.square(x + 0.5 - cx) + Mth.square(z + 0.5 - cz));
					if (d > r + rough) continue;
					// Noise moves the edge by up to rough either way. Cells beyond r + rough are
					// skipped before sampling.
					if (d <= r + rough * noise.getValue(x * GRAIN, y * GRAIN_Y, z * GRAIN)) {
						set(x, y, z);
					}
				}
			}
		}

		/** Sets a noise-roughened ball of cells. */
		void ball(SimplexNoise noise, double cx, double cy, double cz, double r) {
			double rough = rough(r);
			int reach = (int)Math.ceil(r + rough);
			int fromX = Math.max(x0, Mth.floor(cx) - reach), toX = Math.min(x0 + sizeX - 1, Mth.floor(cx) + reach);
			int fromZ = Math.max(z0, Mth.floor(cz) - reach), toZ = Math.min(z0 + sizeZ - 1, Mth.floor(cz) + reach);
			int fromY = Math.max(y0, Mth.floor(cy) - reach), toY = Math.min(y1, Mth.floor(cy) + reach);
			for (int y = fromY; y <= toY; y++) {
				for (int x = fromX; x <= toX; x++) {
					for (int z = fromZ; z <= toZ; z++) {
						double d = Math.sqrt(Mth.square(x + 0.5 - cx) + Mth.square(y + 0.5 - cy) + Mth.square(z + 0.5 - cz));
						if (d > r + rough) continue;
						if (d <= r + rough * noise.getValue(x * GRAIN, y * GRAIN_Y, z * GRAIN)) {
							set(x, y, z);
						}
					}
				}
			}
		}
	}
}
