package net.lorrotix.berksheeplesson.paint.canvas;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything that makes one canvas look like itself: its skin and each face's painted panel.
 *
 * A side that holds no picture is null rather than a blank grid.
 */
public final class CanvasLook {

    /**
     * Texels along each edge of a face's picture.
     */
    public static final int SIDE = 16;

    /** No skin and nothing painted. */
    public static final CanvasLook BLANK = new CanvasLook(null, new PaintGrid[6]);

    /** Null for a canvas without a skin. */
    private final @Nullable BlockState skin;
    /**
     * Indexed by Direction.get3DDataValue, always 6 long. The array is cloned on each change but
     * the grids in it are shared between looks, so a stored grid must not be edited afterwards.
     */
    private final PaintGrid[] faces;

    /**
     * Each face's opaque fills reduced to the rectangles that cover them, built on first use.
     */
    private volatile List<int[]>[] rects;

    private CanvasLook(@Nullable BlockState skin, PaintGrid[] faces) {
        this.skin = skin;
        this.faces = faces;
    }

    public @Nullable BlockState skin() {
        return skin;
    }

    public @Nullable PaintGrid face(Direction side) {
        return faces[side.get3DDataValue()];
    }

    /** True when there is no skin and no painted face. */
    public boolean isBlank() {
        if (skin != null) return false;
        for (PaintGrid grid : faces) {
            if (grid != null && !grid.isEmpty()) return false;
        }
        return true;
    }

    public CanvasLook withSkin(@Nullable BlockState next) {
        return new CanvasLook(next, faces.clone());
    }

    /** A null or wholly transparent grid clears the face, keeping blank a single state. */
    public CanvasLook withFace(Direction side, @Nullable PaintGrid grid) {
        PaintGrid[] next = faces.clone();
        next[side.get3DDataValue()] = (grid == null || grid.isEmpty()) ? null : grid;
        return new CanvasLook(skin, next);
    }

    /**
     * A point on one face in that face's own texture coordinates: (0,0) at the picture's top-left as
     * seen from outside the face.
     */
    public static float[] plane(Direction side, double x, double y, double z) {
        // On NORTH, block x runs right to left as seen from outside. For example, x 0.25, y 0.75
        // gives (0.75, 0.25).
        return switch (side) {
            case NORTH -> new float[] {(float) (1.0D - x), (float) (1.0D - y)};
            case SOUTH -> new float[] {(float) x, (float) (1.0D - y)};
            case WEST -> new float[] {(float) z, (float) (1.0D - y)};
            case EAST -> new float[] {(float) (1.0D - z), (float) (1.0D - y)};
            case UP -> new float[]   {(float) x, (float) z};
            case DOWN -> new float[] {(float) x, (float) (1.0D - z)};
        };
    }

    /**
     * The reverse of {@link #plane}: a block-space point from a face's u and v, with depth along the
     * face's own axis.
     */
    public static float[] point(Direction side, float u, float v, float depth) {
        // For the two in-plane axes this undoes plane exactly. Depth is passed through as the
        // face-axis coordinate.
        return switch (side) {
            case NORTH -> new float[] {1F - u, 1F - v, depth};
            case SOUTH -> new float[] {u, 1F - v, depth};
            case WEST -> new float[] {depth, 1F - v, u};
            case EAST -> new float[] {depth, 1F - v, 1F - u};
            case UP -> new float[] {u, depth, v};
            case DOWN -> new float[] {u, depth, 1F - v};
        };
    }

    /**
     * The face's opaque fills as rectangles over its grid; all faces are computed together once and cached.
     */
    public List<int[]> rects(Direction side) {
        List<int[]>[] all = this.rects;
        if (all == null) {
            // An unchecked generic array holding one list per Direction index.
            all = new List[6];
            for (Direction direction : Direction.values()) {
                all[direction.get3DDataValue()] = merge(faces[direction.get3DDataValue()]);
            }
            this.rects = all;
        }
        return all[side.get3DDataValue()];
    }

    /** Greedy rectangles of one opaque colour, grown right then down, one {x0, y0, x1, y1, argb} each. */
    private static List<int[]> merge(@Nullable PaintGrid grid) {
        List<int[]> out = new ArrayList<>();
        // A missing grid or one that is not 16 by 16 gives no rectangles.
        if (grid == null || grid.width() != SIDE || grid.height() != SIDE) return out;

        boolean[] used = new boolean[SIDE * SIDE];
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                int colour = grid.at(y * SIDE + x);
                // Skips texels that are already covered and those with zero alpha. Colours must
                // match as full ARGB values to merge.
                if (used[y * SIDE + x] || (colour >>> 24) == 0) continue;

                // Grows right over unused texels of exactly this colour.
                int x1 = x + 1;
                while (x1 < SIDE && !used[y * SIDE + x1] && grid.at(y * SIDE + x1) == colour) x1++;

                int y1 = y + 1;
                // Adds whole rows while every texel across x..x1 matches, and stops at the first
                // row that does not.
                widen:
                while (y1 < SIDE) {
                    for (int i = x; i < x1; i++) {
                        if (used[y1 * SIDE + i] || grid.at(y1 * SIDE + i) != colour) break widen;
                    }
                    y1++;
                }

                for (int j = y; j < y1; j++) {
                    for (int i = x; i < x1; i++) used[j * SIDE + i] = true;
                }
                // x1 and y1 are exclusive. A 16 by 16 grid of one colour gives a single {0, 0, 16,
                // 16, argb}.
                out.add(new int[] {x, y, x1, y1, colour});
            }
        }
        return out;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (skin != null) {
            tag.put("Skin", NbtUtils.writeBlockState(skin));
        }
        for (Direction side : Direction.values()) {
            PaintGrid grid = face(side);
            if (grid != null) {
                // Each face is stored under its direction's name. Empty faces are left out.
                tag.put(side.getName(), grid.save());
            }
        }
        return tag;
    }

    public static CanvasLook load(CompoundTag tag, HolderGetter<Block> blocks) {
        BlockState skin = tag.contains("Skin") ? NbtUtils.readBlockState(blocks, tag.getCompound("Skin")) : null;
        // An air skin is treated as no skin.
        if (skin != null && skin.isAir()) skin = null;

        PaintGrid[] faces = new PaintGrid[6];
        for (Direction side : Direction.values()) {
            if (!tag.contains(side.getName())) continue;
            PaintGrid grid = PaintGrid.load(tag.getCompound(side.getName()));
            // Wrong-sized and empty grids are dropped, so a loaded look keeps the rule that a face
            // is either a 16 by 16 picture or null.
            if (grid == null || grid.width() != SIDE || grid.height() != SIDE || grid.isEmpty()) continue;
            faces[side.get3DDataValue()] = grid;
        }
        return new CanvasLook(skin, faces);
    }
}
