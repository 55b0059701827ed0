/*
 * Three ocean-floor decoration features with codec-backed configs: sea pickles scattered in tagged
 * biomes, short or tall seagrass, and kelp columns that can be stretched toward the surface and
 * topped with a seal block. Each place method finds the floor through the OCEAN_FLOOR heightmap
 * and only places into water. Pickle and Kelp return whether anything was planted. Kelp's head
 * placement calls seal, which may then replace the head and turn the stem below it into a head.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public final class SeaPlantFeatures {
	private SeaPlantFeatures() {}

	/**
	 * The codec keeps probability within 0 to 1; it is the chance of choosing the tall block over
	 * the short one.
	 */
	public record SeagrassConfig(Block seagrass, Block tall, float probability) implements FeatureConfiguration {
		public static final Codec<SeagrassConfig> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						BuiltInRegistries.BLOCK.byNameCodec().fieldOf("seagrass")
								.forGetter(SeagrassConfig::seagrass),
						BuiltInRegistries.BLOCK.byNameCodec().fieldOf("tall_seagrass")
								.forGetter(SeagrassConfig::tall),
						Codec.floatRange(0F, 1F).fieldOf("probability")
								.forGetter(SeagrassConfig::probability))
						.apply(i, SeagrassConfig::new));
	}

	/**
	 * The seal is optional; when present, it is placed only on a head that ends one block below
	 * sea level.
	 */
	public record KelpConfig(Block kelp, Block kelpPlant, Optional<BlockState> seal, float reach) implements FeatureConfiguration {
		public static final Codec<KelpConfig> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						BuiltInRegistries.BLOCK.byNameCodec().fieldOf("kelp")
								.forGetter(KelpConfig::kelp),
						BuiltInRegistries.BLOCK.byNameCodec().fieldOf("kelp_plant")
								.forGetter(KelpConfig::kelpPlant),
						BlockState.CODEC.optionalFieldOf("seal")
								.forGetter(KelpConfig::seal),
						// 0 keeps the random length; above 0 the kelp grows at least that fraction of the water depth.
						Codec.floatRange(0F, 1F).optionalFieldOf("reach", Float.valueOf(0F))
								.forGetter(KelpConfig::reach))
						.apply(i, KelpConfig::new));
	}

	/** Sea pickles placed on the ocean floor, only in the tagged biomes. */
	public record PickleConfig(Block pickle, int tries, TagKey<Biome> biomes) implements FeatureConfiguration {
		/**
		 * The codec limits tries to 1 through 64. Each try samples its own column.
		 */
		public static final Codec<PickleConfig> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						BuiltInRegistries.BLOCK.byNameCodec().fieldOf("pickle")
								.forGetter(PickleConfig::pickle),
						Codec.intRange(1, 64).fieldOf("tries")
								.forGetter(PickleConfig::tries),
						TagKey.codec(Registries.BIOME).fieldOf("biomes")
								.forGetter(PickleConfig::biomes))
						.apply(i, PickleConfig::new));
	}

	public static final class Pickle extends Feature<PickleConfig> {
		public Pickle(Codec<PickleConfig> codec) {
			super(codec);
		}

		@Override
		public boolean place(FeaturePlaceContext<PickleConfig> ctx) {
			WorldGenLevel level = ctx.level();
			RandomSource random = ctx.random();
			BlockPos origin = ctx.origin();
			PickleConfig config = ctx.config();
			int planted = 0;

			for (int i = 0; i < config.tries(); ++i) {
				// Subtracting two nextInt(8) draws gives offsets from -7 to 7, with positions near
				// the origin more likely than the edges.
				int x = origin.getX() + random.nextInt(8) - random.nextInt(8);
				int z = origin.getZ() + random.nextInt(8) - random.nextInt(8);
				int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
				BlockPos pos = new BlockPos(x, y, z);

				// The biome is read at the floor position, so tries that land outside the tag are
				// skipped without placing anything.
				if (!level.getBiome(pos).is(config.biomes())) continue;

				// The pickle count is drawn before the water check, so each try uses the random
				// source the same way whether or not it plants.
				BlockState plant = config.pickle().defaultBlockState()
						.setValue(SeaPickleBlock.PICKLES, random.nextInt(4) + 1);

				// The floor cell must hold water and the pickle must be able to survive there.
				if (level.getBlockState(pos).is(Blocks.WATER) && plant.canSurvive(level, pos)) {
					level.setBlock(pos, plant, Block.UPDATE_CLIENTS);
					++planted;
				}
			}

			// The feature reports success if at least one of the tries planted.
			return planted > 0;
		}
	}

	public static final class Seagrass extends Feature<SeagrassConfig> {
		public Seagrass(Codec<SeagrassConfig> codec) {
			super(codec);
		}

		@Override
		public boolean place(FeaturePlaceContext<SeagrassConfig> ctx) {
			RandomSource random = ctx.random();
			WorldGenLevel level = ctx.level();
			BlockPos origin = ctx.origin();
			int x = random.nextInt(8) - random.nextInt(8);
			// This uses the same -7 to 7 spread as Pickle, but a single column is sampled.
			int z = random.nextInt(8) - random.nextInt(8);
			int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, origin.getX() + x, origin.getZ() + z);
			BlockPos pos = new BlockPos(origin.getX() + x, y, origin.getZ() + z);

			if (!level.getBlockState(pos).is(Blocks.WATER)) return false;

			// For example, with a probability of 0.3, roughly 30 percent of placements pick the
			// tall block.
			boolean tall = random.nextDouble() < ctx.config().probability();
			BlockState state = (tall ? ctx.config().tall() : ctx.config().seagrass()).defaultBlockState();

			if (!state.canSurvive(level, pos)) return false;

			// A tall plant needs water above for its upper half; without it nothing is placed, yet
			// the method still returns true below.
			if (tall) {
				BlockPos above = pos.above();

				if (level.getBlockState(above).is(Blocks.WATER)) {
					level.setBlock(pos, state, Block.UPDATE_CLIENTS);
					// The upper half is the same state with HALF set to UPPER.
					level.setBlock(above, state.setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
				}
			} else {
				level.setBlock(pos, state, Block.UPDATE_CLIENTS);
			}

			return true;
		}
	}

	public static final class Kelp extends Feature<KelpConfig> {
		public Kelp(Codec<KelpConfig> codec) {
			super(codec);
		}

		@Override
		public boolean place(FeaturePlaceContext<KelpConfig> ctx) {
			int planted = 0;
			WorldGenLevel level = ctx.level();
			BlockPos origin = ctx.origin();
			RandomSource random = ctx.random();
			int x = origin.getX();
			int z = origin.getZ();
			// Kelp grows only in the origin column. The feature stops early unless the floor cell
			// is water.
			int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
			BlockPos pos = new BlockPos(x, y, z);

			if (!level.getBlockState(pos).is(Blocks.WATER)) return false;

			BlockState head = ctx.config().kelp().defaultBlockState();
			BlockState body = ctx.config().kelpPlant().defaultBlockState();
			// The default height is 1 to 10, used when reach is 0 or there is too little room.
			int height = 1 + random.nextInt(10);

			if (ctx.config().reach() > 0F) {
				// Example: sea level 63 and floor y 40 give room 22. With reach 0.5 and a random
				// 0.4, the height is round(22 * 0.7) = 15.
				int room = ctx.chunkGenerator().getSeaLevel() - 1 - y;

				// A room of 1 or less keeps the random default height.
				if (room > 1) {
					height = Math.round(room * (ctx.config().reach() + random.nextFloat() * (1F - ctx.config().reach())));
				}
			}

			// Steps 0 through height minus 1 place stem blocks and step height places the head, so
			// a full column is height plus one blocks tall. Every step except the last also needs
			// water above.
			for (int step = 0; step <= height; ++step) {
				if (level.getBlockState(pos).is(Blocks.WATER)
						&& (step == height || level.getBlockState(pos.above()).is(Blocks.WATER))
						&& body.canSurvive(level, pos)) {
					if (step == height) {
						// Heads get an age from 20 to 23.
						level.setBlock(pos, head.setValue(KelpBlock.AGE, random.nextInt(4) + 20), Block.UPDATE_CLIENTS);
						++planted;
						seal(ctx, level, pos, head, random);
					} else {
						level.setBlock(pos, body, Block.UPDATE_CLIENTS);
					}
				} else if (step > 0) {
					// Cap the column with a head just below where it stopped.
					BlockPos below = pos.below();

					// The cap is placed only if a head can survive there and the block beneath it
					// is not already a head. When step 0 fails, the loop simply ends with nothing
					// planted.
					if (head.canSurvive(level, below) && !level.getBlockState(below.below()).is(head.getBlock())) {
						level.setBlock(below, head.setValue(KelpBlock.AGE, random.nextInt(4) + 20), Block.UPDATE_CLIENTS);
						++planted;
					}

					break;
				}

				pos = pos.above();
			}

			return planted > 0;
		}

		/**
		 * When the configured seal is set and the head sits just below sea level,
		 * replaces the head with the seal block.
		 */
		private static void seal(FeaturePlaceContext<KelpConfig> ctx, WorldGenLevel level, BlockPos pos, BlockState head, RandomSource random) {
			// For example, with sea level 63, only a head at y 62 is sealed; any other height
			// keeps the plain head.
			if (ctx.config().seal().isEmpty() || pos.getY() != ctx.chunkGenerator().getSeaLevel() - 1) return;

			level.setBlock(pos, ctx.config().seal().get(), Block.UPDATE_CLIENTS);

			// The stem under the seal becomes a fully grown head.
			if (level.getBlockState(pos.below()).is(ctx.config().kelpPlant())) {
				level.setBlock(pos.below(), head.setValue(KelpBlock.AGE, 25), Block.UPDATE_CLIENTS);
			}
		}
	}
}
