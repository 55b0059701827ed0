/*
 * Decides for each chunk whether a sea wall starts, and plans its shape as lines of points for
 * SeaWallPiece. findGenerationPoint rolls against the configured amount and picks a deep-enough
 * start inside the chunk. It then walks a weaving main line and up to two branches that leave from
 * its middle half. The style comes from the biome at the main line's midpoint, and the result is a
 * stub holding one piece. Every random draw comes from the context's random in a fixed order, so
 * changing the order of draws changes every wall.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A wandering seawall, planned here as a line of points with any branches off it. The detail
 * along the line - swells, spires, gaps - is worked out inside {@link SeaWallPiece}.
 */
public class SeaWallStructure extends Structure {

	public static final MapCodec<SeaWallStructure> CODEC = simpleCodec(SeaWallStructure::new);

	/** Block spacing of the planned points. */
	static final double STEP = 4.0;

	/** Share of starts kept when the configured amount is one. */
	private static final double KEPT_AT_ONE = 0.55;

	public SeaWallStructure(StructureSettings settings) {
		super(settings);
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
		WorldgenRandom rng = ctx.random();
		// For example, an amount of 1 keeps 55% of starts, 2 or more keeps all of them, and 0
		// keeps none.
		double keep = Math.min(1.0, ModConfig.seaWallAmount() * KEPT_AT_ONE);
		if (rng.nextDouble() >= keep) return Optional.empty();
		double size = ModConfig.seaWallSize();

		ChunkPos chunkPos = ctx.chunkPos();
		int water = ctx.chunkGenerator().getSeaLevel();
		double startX = chunkPos.getMinBlockX() + rng.nextInt(16) + 0.5;
		double startZ = chunkPos.getMinBlockZ() + rng.nextInt(16) + 0.5;
		// The start needs at least four blocks of water above the floor.
		if (water - floorAt(ctx, startX, startZ) < 4) return Optional.empty();

		// The wall walks one way from the chunk.
		double heading = rng.nextDouble() * Math.PI * 2.0;
		// The wall is 50 to 130 blocks long, scaled by size, counted in STEP-long segments. For
		// example, 100 blocks at size 1 gives 25 steps.
		int segments = (int) ((50 + rng.nextInt(81)) * size / STEP);
		List<double[]> points = walk(ctx, rng, startX, startZ, heading, segments, water);
		// Walls that hit shallow water within about 36 blocks are dropped.
		if (points.size() < 10) return Optional.empty();

		List<SeaWallPiece.Line> lines = new ArrayList<>();
		// The half width is 3.5 to 6.5, scaled by the square root of size, while the crest scales
		// linearly at 25 to 65.
		double halfWidth = (3.5 + rng.nextDouble() * 3.0) * Math.sqrt(size);
		int crest = (int) ((25 + rng.nextInt(41)) * size);
		lines.add(new SeaWallPiece.Line(points, halfWidth, crest,
				rng.nextFloat() < 0.6f ? 1 + rng.nextInt(2) : 0, true));

		// Branches peel off now and then: none half the time, otherwise one or two.
		float roll = rng.nextFloat();
		// The split is 0.5 for no branch, about 0.333 for one and about 0.167 for two.
		int forks = roll < 0.5f ? 0 : roll < 0.833f ? 1 : 2;
		for (int b = 0; b < forks; b++) {
			// Roots fall in the middle half of the line. For example, 40 points gives indices 10
			// to 29. The next point is clamped so a root at the end still reads a direction.
			int rootSeg = points.size() / 4 + rng.nextInt(Math.max(1, points.size() / 2));
			double[] root = points.get(Math.min(points.size() - 1, rootSeg));
			double[] next = points.get(Math.min(points.size() - 1, rootSeg + 1));
			// The branch turns 35 to 65 degrees to either side of the main line's local direction.
			double dir = Math.atan2(next[1] - root[1], next[0] - root[0])
					+ Math.toRadians(35 + rng.nextInt(31)) * (rng.nextBoolean() ? 1 : -1);
			// A branch is planned at 33% to 67% of the main line's point count.
			int reach = (int) (points.size() * (0.33 + rng.nextDouble() * 0.34));
			List<double[]> branch = walk(ctx, rng, root[0], root[1], dir, reach, water);
			// A branch too short to keep has still used its draws, so later rolls are unchanged by
			// the drop.
			if (branch.size() < 5) continue;
			lines.add(new SeaWallPiece.Line(branch, halfWidth * (0.7 + rng.nextDouble() * 0.2),
					(int) (crest * (0.55 + rng.nextDouble() * 0.3)),
					rng.nextFloat() < 0.3f ? 1 : 0, false));
		}

		long wallSeed = rng.nextLong();
		double[] mid = points.get(points.size() / 2);
		// Samples the biome at sea level above the main line's midpoint.
		Holder<Biome> at = ctx.biomeSource().getNoiseBiome(QuartPos.fromBlock(Mth.floor(mid[0])),
				QuartPos.fromBlock(water), QuartPos.fromBlock(Mth.floor(mid[1])),
				ctx.randomState().sampler());
		String style = at.is(ModTags.Biomes.FROZEN_SEAS) ? "ice"
				: at.is(ModTags.Biomes.VANILLA_MOSS) ? "vanilla"
				: at.is(ModTags.Biomes.HELHEIMS_GATE) ? "helheim" : "algae";

		SeaWallPiece piece = new SeaWallPiece(lines, water, style, wallSeed);
		BlockPos origin = new BlockPos(Mth.floor(mid[0]), water, Mth.floor(mid[1]));
		return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(piece)));
	}

	/**
	 * Walks from the start, weaving about the heading, until the steps run out or the water
	 * gets too shallow.
	 */
	private static List<double[]> walk(GenerationContext ctx, WorldgenRandom rng, double x, double z,
			double heading, int steps, int water) {
		// The heading weaves as a sine with a 40 to 90 block wavelength and 0.35 to 0.9 radians of
		// swing, plus a slow random drift held within ±0.3.
		double hump = 40 + rng.nextInt(51);
		double amount = 0.35 + rng.nextDouble() * 0.55;
		double phase = rng.nextDouble() * Math.PI * 2.0;
		double drift = 0.0;
		List<double[]> points = new ArrayList<>();
		for (int i = 0; i < steps; i++) {
			int floor = floorAt(ctx, x, z);
			// The first point in water shallower than four blocks ends the walk and is not added.
			if (water - floor < 4) break;
			points.add(new double[] { x, z, floor });
			drift = Mth.clamp(drift + (rng.nextDouble() - 0.5) * 0.12, -0.3, 0.3);
			double dir = heading + amount * Math.sin(i * STEP / hump * Math.PI * 2.0 + phase) + drift;
			x += Math.cos(dir) * STEP;
			z += Math.sin(dir) * STEP;
		}
		return points;
	}

	/** The top seafloor block of a column. */
	static int floorAt(GenerationContext ctx, double x, double z) {
		// The heightmap gives the height just above the top solid block, so subtracting one gives
		// that block.
		return ctx.chunkGenerator().getBaseHeight(Mth.floor(x), Mth.floor(z),
				Heightmap.Types.OCEAN_FLOOR_WG, ctx.heightAccessor(), ctx.randomState()) - 1;
	}

	@Override
	public StructureType<?> type() {
		return ModStructures.SEA_WALL.get();
	}
}
