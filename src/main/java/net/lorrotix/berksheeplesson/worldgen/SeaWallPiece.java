/*
 * Turns the planned lines of one wall into carved rock, one chunk at a time. The first constructor
 * sizes the piece's box from the lines. The tag constructor and addAdditionalSaveData save and
 * reload the lines, water level, style and seed, so a reloaded piece carves the same rock. In
 * postProcess, slices rebuilds each line's hull one block at a time from the seed and the line
 * index alone. Slices that reach this chunk's mask are drawn as stacks, cells inside other
 * structures' boxes are cleared, and SeaStackFeature.build places the blocks. Nothing is carried
 * between chunks, so every chunk recomputes every slice of every line.
 */
package net.lorrotix.berksheeplesson.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * One wall standing in the sea: a main line plus whatever branches grew off it at spawn. It
 * carves the same {@link SeaStackFeature.Mask} the stacks do and is built with the shared hull
 * treatment.
 */
public class SeaWallPiece extends StructurePiece {

	/** One line, as planned: a main wall or a branch off it. */
	public record Line(List<double[]> points, double halfWidth, int crest, int gaps, boolean main) {}

	/**
	 * The list order matters: a line's index seeds its random and noise in slices, so the saved
	 * order has to come back unchanged.
	 */
	private final List<Line> lines;
	private final int water;
	private final String style;
	/**
	 * Drives the spire and gap rolls, every noise field and the per-block hash.
	 */
	private final long seed;
	private static final double SWELL_MAX = 1.4;
	private static final double FLARE = 1.0;

	public SeaWallPiece(List<Line> lines, int water, String style, long seed) {
		super(ModStructures.SEA_WALL_PIECE.get(), 0, box(lines, water));
		this.lines = lines;
		this.water = water;
		this.style = style;
		this.seed = seed;
	}

	public SeaWallPiece(CompoundTag tag) {
		super(ModStructures.SEA_WALL_PIECE.get(), tag);
		lines = new ArrayList<>();
		for (Tag l : tag.getList("Lines", Tag.TAG_COMPOUND)) {
			CompoundTag lt = (CompoundTag) l;
			List<double[]> points = new ArrayList<>();
			for (Tag p : lt.getList("Points", Tag.TAG_COMPOUND)) {
				CompoundTag pt = (CompoundTag) p;
				// Each point is {x, z, floor}. Floor is stored in the double array but saved as an
				// int, which stays exact because walk only stores whole floors.
				points.add(new double[] { pt.getDouble("X"), pt.getDouble("Z"), pt.getInt("Floor") });
			}
			lines.add(new Line(points, lt.getDouble("HalfWidth"), lt.getInt("Crest"),
					lt.getInt("Gaps"), lt.getBoolean("Main")));
		}
		water = tag.getInt("Water");
		style = tag.getString("Style");
		seed = tag.getLong("Seed");
	}

	@Override
	protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
		ListTag list = new ListTag();
		for (Line line : lines) {
			CompoundTag lt = new CompoundTag();
			ListTag points = new ListTag();
			for (double[] point : line.points()) {
				CompoundTag pt = new CompoundTag();
				pt.putDouble("X", point[0]);
				pt.putDouble("Z", point[1]);
				pt.putInt("Floor", (int) point[2]);
				points.add(pt);
			}
			lt.put("Points", points);
			lt.putDouble("HalfWidth", line.halfWidth());
			lt.putInt("Crest", line.crest());
			lt.putInt("Gaps", line.gaps());
			lt.putBoolean("Main", line.main());
			list.add(lt);
		}
		tag.put("Lines", list);
		tag.putInt("Water", water);
		tag.putString("Style", style);
		tag.putLong("Seed", seed);
	}

	// The box the piece owns, built from the lines at placement: the planned points with each
	// line's widest reach around them, the lowest floor below and the tallest crest above.
	private static BoundingBox box(List<Line> lines, int water) {
		double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
		int yLow = water, yHigh = water;
		double margin = 0.0;
		for (Line line : lines) {
			for (double[] p : line.points()) {
				minX = Math.min(minX, p[0]);
				maxX = Math.max(maxX, p[0]);
				minZ = Math.min(minZ, p[1]);
				maxZ = Math.max(maxZ, p[1]);
				yLow = Math.min(yLow, (int) p[2]);
			}
			// Covers the widest reach postProcess tests: width is at most halfWidth * 1.4 (largest
			// girth, ends = 1) and flare is at most 1, so reach stays under halfWidth * 1.4 * 2 *
			// 1.4 + 2. For example, halfWidth 5 gives 19.6 + 7 = 26.6 blocks of margin.
			margin = Math.max(margin, line.halfWidth() * 1.4 * 2.0 * 1.4 + 4.0 + 3.0);
			// For example, crest 40 gives water + 52 + 42, leaving headroom above the swell for
			// spires.
			yHigh = Math.max(yHigh, water + (int) (line.crest() * 1.3) + 42);
		}
		// Reaches six blocks below the lowest floor. Floor and ceil round the fractional edges
		// outward so the box never cuts into a slice.
		return new BoundingBox(Mth.floor(minX - margin), yLow - 6,
				Mth.floor(minZ - margin), Mth.ceil(maxX + margin), yHigh, Mth.ceil(maxZ + margin));
	}

	/** The hull, as worked out at one point on a line. */
	private record Slice(double x, double z, int floor, double width, int top, double taper, double flare) {}

	/**
	 * Follows a whole line the same way each time it is called - there is no carried state; all
	 * of it comes from the seed and the line's index.
	 */
	private List<Slice> slices(Line line, int lineIdx) {
		// The prime multiplier gives each line its own draws from one seed.
		RandomSource rng = new LegacyRandomSource(seed + 7919L * lineIdx);
		// Seeded per line, so every piece crossing it draws the same wall.
		SimplexNoise noise = new SimplexNoise(new LegacyRandomSource(seed ^ 99236369L + lineIdx));

		List<Slice> out = new ArrayList<>();
		List<double[]> points = line.points();
		// A line of 20 points at STEP 4 is 76 blocks long.
		double totalLength = (points.size() - 1) * SeaWallStructure.STEP;
		// For example, 76 / 35 gives 2 spires, plus 0 or 1 more. Each sits between 15% and 85% of
		// the length and rises 12 to 40 blocks.
		int spires = (int) (totalLength / 35.0) + rng.nextInt(2);
		double[] spireAt = new double[spires];
		int[] spireUp = new int[spires];
		for (int i = 0; i < spires; i++) {
			spireAt[i] = 0.15 + rng.nextDouble() * 0.7;
			spireUp[i] = 12 + rng.nextInt(29);
		}
		double[] gapAt = new double[line.gaps()];
		double[] gapWide = new double[line.gaps()];
		for (int i = 0; i < line.gaps(); i++) {
			// Gaps are spaced evenly, each shifted by up to ±7.5% of the length. Two gaps land
			// near 1/3 and 2/3, each 6 to 11 blocks wide.
			gapAt[i] = (i + 1.0) / (line.gaps() + 1.0) + (rng.nextDouble() - 0.5) * 0.15;
			gapWide[i] = 6 + rng.nextInt(6);
		}

		// Takes one slice per block along the line, from 0 to ceil(totalLength) inclusive, so both
		// ends are drawn.
		for (int s = 0; s <= Math.ceil(totalLength); s++) {
			double distance = s;
			double u = distance / Math.max(1, totalLength);
			// The clamp keeps the last sample on the final segment with f = 1. For example, at
			// STEP 4, distance 10 gives seg 2 and f 0.5.
			int seg = Math.min(points.size() - 2, (int) (distance / SeaWallStructure.STEP));
			double f = (distance - seg * SeaWallStructure.STEP) / SeaWallStructure.STEP;
			double[] p0 = points.get(seg), p1 = points.get(seg + 1);
			double x = Mth.lerp(f, p0[0], p1[0]);
			double z = Mth.lerp(f, p0[1], p1[1]);
			int floor = (int) Math.round(Mth.lerp(f, p0[2], p1[2]));

			boolean doorway = false;
			for (int i = 0; i < line.gaps(); i++) {
				// A slice within half a gap's width of the gap centre is dropped, and the skipped
				// slices leave the opening.
				if (Math.abs(distance - gapAt[i] * totalLength) < gapWide[i] / 2.0) doorway = true;
			}
			if (doorway) continue;

			// A main wall tapers toward both ends. A branch tapers only toward its far end, since
			// its root stands against the main wall.
			double along = line.main()
					? Math.min(distance, totalLength - distance)
					: totalLength - distance;
			double ends = Mth.clamp(along / 15.0, 0.0, 1.0);
			// Smoothstep over the first 15 blocks. For example, along 7.5 gives 0.5, which stays
			// 0.5.
			ends = ends * ends * (3.0 - 2.0 * ends);

			double swell = 0.55 + 0.55 * noise.getValue(distance / 34.0, 0) + 0.12 * noise.getValue(distance / 9.0, 3);
			// The swell is floored at 0.08 so the wall never sinks flat between swells, except
			// where ends fades it.
			double rise = line.crest() * Math.max(0.08, swell) * ends;
			// Girth is held between 0.6 and 1.4. The ends factor then narrows the width to 55% at
			// a tip.
			double girth = Mth.clamp(1.0 + 0.4 * noise.getValue(distance / 26.0, 7), 0.6, 1.4);
			double width = line.halfWidth() * girth * (0.55 + 0.45 * ends);
			double centreRate = 0.6 + 0.2 * noise.getValue(distance / 40.0, 11);

			for (int i = 0; i < spires; i++) {
				double off = Math.abs(u - spireAt[i]) * totalLength;
				// Within 5 blocks of a spire's centre, a cosine bump adds the full spireUp at the
				// centre and nothing at 5 blocks. It also caps the taper at 0.35 at the peak.
				if (off < 5.0) {
					double bump = Math.cos(off / 5.0 * Math.PI / 2.0);
					rise += spireUp[i] * bump * ends;
					centreRate = Math.min(centreRate, 0.6 - 0.25 * bump);
				}
			}

			// Flare grows with height: a rise of 40 gives 0.9, and the value is held between 0.4
			// and 1.
			double flareLen = Mth.clamp(0.4 + rise / 80.0, 0.4, 1.0);
			int top = water + Math.max(2, (int) Math.round(rise));
			// The top is at least two blocks above the water, and the width is at least 1.2.
			out.add(new Slice(x, z, floor, Math.max(1.2, width), top, centreRate, flareLen));
		}
		return out;
	}

	@Override
	public void postProcess(WorldGenLevel world, StructureManager structures, ChunkGenerator generator,
			RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
		BoundingBox box = getBoundingBox();
		// The mask covers the chunk plus a one-block border. Its heights are held inside the build
		// range, ending three below the maximum.
		SeaStackFeature.Mask field = new SeaStackFeature.Mask(chunkBox.minX() - 1, chunkBox.minZ() - 1,
				chunkBox.getXSpan() + 2, chunkBox.getZSpan() + 2,
				Math.max(world.getMinBuildHeight(), box.minY()),
				Math.min(world.getMaxBuildHeight() - 3, box.maxY()));
		// One noise field is shared by all lines and seeded only by the piece seed, so surface
		// detail matches across chunk borders.
		SimplexNoise noise = new SimplexNoise(new LegacyRandomSource(seed));

		// Carve every slice whose reach touches this chunk's mask.
		int maxTop = water;
		for (int li = 0; li < lines.size(); li++) {
			for (Slice s : slices(lines.get(li), li)) {
				maxTop = Math.max(maxTop, s.top());
				// The same reach formula that sized the box margin.
				double reach = s.width() * (1.0 + s.flare()) * 1.4 + 2.0;
				if (s.x() + reach < field.x0 || s.x() - reach > field.x0 + field.sizeX
						|| s.z() + reach < field.z0 || s.z() - reach > field.z0 + field.sizeZ) {
					continue;
				}
				new SeaStackFeature.Stack(s.x(), s.z(), water, s.top(), s.width(), s.taper(), s.flare(), 0.0, 0.0, false)
						.draw(field, noise, s.floor());
			}
		}

		// Leave other structures' boxes, with a margin around them, untouched.
		for (BoundingBox keep : StructureAvoid.pieces(world,
				new BoundingBox(chunkBox.minX(), box.minY(), chunkBox.minZ(),
						chunkBox.maxX(), box.maxY(), chunkBox.maxZ()), 3)) {
			// Each loop clips the kept box to the mask's extent before clearing cells.
			for (int x = Math.max(keep.minX(), field.x0); x <= Math.min(keep.maxX(), field.x0 + field.sizeX - 1); x++) {
				for (int z = Math.max(keep.minZ(), field.z0); z <= Math.min(keep.maxZ(), field.z0 + field.sizeZ - 1); z++) {
					for (int y = Math.max(keep.minY(), field.y0); y <= Math.min(keep.maxY(), field.y1); y++) {
						field.clear(x, y, z);
					}
				}
			}
		}
		if (field.isEmpty()) return;
		// The hash stands in for a random source, so each block's choice depends only on its
		// position and the seed.
		SeaStackFeature.build(world, (x, y, z, salt) -> hash(x, y, z, salt), field,
				water, maxTop, LargeArchPiece.materials(style), chunkBox);
	}

	private float hash(int x, int y, int z, int salt) {
		// Multiplication binds tighter than xor, so each coordinate and the salt are scaled by
		// their own odd constant before mixing with the seed.
		long h = seed ^ x * 0x9e3779b97f4a7c15L ^ y * 0xc2b2ae3d27d4eb4fL
				^ z * 0x165667b19e3779f9L ^ salt * -2960836687051489901L;
		// Shift-xor and multiply rounds spread every input bit across the whole word.
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		h *= 0xc4ceb9fe1a85ec53L;
		h ^= h >>> 33;
		// The top 24 bits scaled by 1/2^24 give a float in [0, 1). A float holds 24 significant
		// bits, so each step is exact.
		return (h >>> 40) * (1.0F / (1 << 24));
	}
}
