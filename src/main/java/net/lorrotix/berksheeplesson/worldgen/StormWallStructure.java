package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * One long wall along the boundary of a biome tag (Stormy by default).
 *
 * It searches outward from the chunk for a place where the tag changes, then follows that edge
 * both ways from there, swaying from one side to the other so the wall stays on the edge.
 */
public class StormWallStructure extends Structure {

	private static final TagKey<Biome> STORMY = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("berksheepmod", "stormy"));

	public static final MapCodec<StormWallStructure> CODEC = RecordCodecBuilder.mapCodec(inst ->
			inst.group(settingsCodec(inst),
					TagKey.codec(Registries.BIOME).optionalFieldOf("edge_of", STORMY)
							.forGetter(s -> s.edge)
			).apply(inst, StormWallStructure::new));

	/** How far either side of the edge is read, in blocks. */
	private static final double SIDE = 8.0;
	/** Share of starts kept when the configured amount is one. */
	private static final double KEPT_AT_ONE = 0.6;
	private final TagKey<Biome> edge;

	public StormWallStructure(StructureSettings settings, TagKey<Biome> edge) {
		super(settings);
		this.edge = edge;
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
		WorldgenRandom rng = ctx.random();
		// An amount of 1 keeps 60% of starts.
		if (rng.nextDouble() >= Math.min(1.0, ModConfig.seaWallAmount() * KEPT_AT_ONE))
			return Optional.empty();
		double size = ModConfig.seaWallSize();

		ChunkPos chunkPos = ctx.chunkPos();
		int water = ctx.chunkGenerator().getSeaLevel();
		double x0 = chunkPos.getMinBlockX() + 8.0;
		double z0 = chunkPos.getMinBlockZ() + 8.0;
		// This records whether the chunk centre lies inside the tag. An edge is any probe that
		// reads otherwise.
		boolean here = stormy(ctx, x0, z0, water);

		// An edge has to be somewhere near. Eight headings are tried, starting from a random
		// one, so the walls run every way instead of always facing one direction.
		double[] anchor = null;
		double start = rng.nextDouble() * Math.PI * 2.0;
		search:
		for (int h = 0; h < 8; h++) {
			double heading = start + h * Math.PI / 4.0;
			// Probes go out at 16, 32, 48 and 64 blocks, and the first heading that finds a change
			// wins.
			for (int r = 16; r <= 64; r += 16) {
				double x = x0 + Math.cos(heading) * r;
				double z = z0 + Math.sin(heading) * r;
				if (stormy(ctx, x, z, water) == here) continue;
				// Narrowed down to a couple of blocks so the line can start right on the boundary.
				double lo = r - 16, hi = r;
				// lo stays on the centre's side and hi on the other side. Three halvings take the
				// 16-block span down to 2.
				while (hi - lo > 2.0) {
					double mid = (lo + hi) / 2.0;
					if (stormy(ctx, x0 + Math.cos(heading) * mid, z0 + Math.sin(heading) * mid, water) == here) lo = mid;
					else hi = mid;
				}
				// The third value keeps the search heading, which crosses the edge.
				anchor = new double[] { x0 + Math.cos(heading) * lo, z0 + Math.sin(heading) * lo, heading };
				break search;
			}
		}
		if (anchor == null) return Optional.empty();
		// The walks below stop at this same 4-block depth.
		if (water - SeaWallStructure.floorAt(ctx, anchor[0], anchor[1]) < 4) return Optional.empty();

		// Walk along the edge in each direction from the anchor and join the two halves.
		double alongEdge = anchor[2] + Math.PI / 2.0;
		// The length is 70 to 170 blocks scaled by size. The back half takes the odd step.
		int total = (int) ((70 + rng.nextInt(101)) * size / SeaWallStructure.STEP);
		List<double[]> points = follow(ctx, rng, anchor[0], anchor[1], alongEdge, total / 2, water);
		List<double[]> back = follow(ctx, rng, anchor[0], anchor[1], alongEdge + Math.PI, total - total / 2, water);
		List<double[]> line = new ArrayList<>();
		// The back half is reversed and its first point dropped, since the anchor already starts
		// the forward half.
		for (int i = back.size() - 1; i >= 1; i--) line.add(back.get(i));
		line.addAll(points);
		if (line.size() < 10) return Optional.empty();

		double halfWidth = (3.5 + rng.nextDouble() * 3.0) * Math.sqrt(size);
		int crest = (int) ((30 + rng.nextInt(41)) * size);
		// Longer walls get more gaps: 30 points give 4 or 5.
		int gaps = 2 + line.size() / 12 + rng.nextInt(2);
		List<SeaWallPiece.Line> lines = List.of(
				new SeaWallPiece.Line(line, halfWidth, crest, gaps, true));

		// The rock takes the look of the other side: sample four directions around the middle
		// and style by the first biome outside the edge tag. A Helheim's Gate edge is always
		// helheim.
		double[] mid = line.get(line.size() / 2);
		boolean helheim = edge.equals(ModTags.Biomes.HELHEIMS_GATE);
		String style = helheim ? "helheim" : "algae";
		// If all four samples still read the edge's tag, the style stays algae.
		for (double angle = 0; !helheim && angle < Math.PI * 2; angle += Math.PI / 2) {
			double sx = mid[0] + Math.cos(angle) * 12.0;
			double sz = mid[1] + Math.sin(angle) * 12.0;
			Holder<Biome> calm = biome(ctx, sx, sz, water);
			if (!calm.is(edge)) {
				style = calm.is(ModTags.Biomes.FROZEN_SEAS) ? "ice"
						: calm.is(ModTags.Biomes.VANILLA_MOSS) ? "vanilla"
						: calm.is(ModTags.Biomes.HELHEIMS_GATE) ? "helheim" : "algae";
				break;
			}
		}

		SeaWallPiece piece = new SeaWallPiece(lines, water, style, rng.nextLong());
		BlockPos origin = new BlockPos(Mth.floor(mid[0]), water, Mth.floor(mid[1]));
		return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(piece)));
	}

	/**
	 * Walks one way from the anchor, turning back towards the edge whenever both sides read the
	 * same, until the steps run out or the water gets too shallow.
	 */
	private List<double[]> follow(GenerationContext ctx, WorldgenRandom rng, double x, double z,
			double heading, int steps, int water) {
		List<double[]> points = new ArrayList<>();
		double drift = 0.0;
		// Whether the left side reads as the edge's biome at the start; the walk keeps it so.
		boolean held = stormy(ctx, x + Math.cos(heading - Math.PI / 2) * SIDE,
				z + Math.sin(heading - Math.PI / 2) * SIDE, water);
		for (int i = 0; i < steps; i++) {
			int floor = SeaWallStructure.floorAt(ctx, x, z);
			if (water - floor < 4) break;
			points.add(new double[] { x, z, floor });
			boolean left = stormy(ctx, x + Math.cos(heading - Math.PI / 2) * SIDE,
					z + Math.sin(heading - Math.PI / 2) * SIDE, water);
			boolean right = stormy(ctx, x + Math.cos(heading + Math.PI / 2) * SIDE,
					z + Math.sin(heading + Math.PI / 2) * SIDE, water);
			if (left == right) {
				// Both sides agree, so the edge is lost - turn back towards it.
				boolean change = left != held;
				heading += (change ? -1 : 1) * 0.4;
			}
			// Drift bends only each step, never the heading, and stays within 0.2 radians.
			drift = Mth.clamp(drift + (rng.nextDouble() - 0.5) * 0.1, -0.2, 0.2);
			x += Math.cos(heading + drift) * SeaWallStructure.STEP;
			z += Math.sin(heading + drift) * SeaWallStructure.STEP;
		}
		return points;
	}

	private static Holder<Biome> biome(GenerationContext ctx, double x, double z, int water) {
		// Every probe reads the biome at sea level.
		return ctx.biomeSource().getNoiseBiome(QuartPos.fromBlock(Mth.floor(x)),
				QuartPos.fromBlock(water), QuartPos.fromBlock(Mth.floor(z)),
				ctx.randomState().sampler());
	}

	private boolean stormy(GenerationContext ctx, double x, double z, int water) {
		return biome(ctx, x, z, water).is(edge);
	}

	@Override
	public StructureType<?> type() {
		return ModStructures.STORM_WALL.get();
	}
}
