package net.lorrotix.berksheeplesson.worldgen.showcase;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * The showcase's world shape: a grid of squares, numbered in a spiral outward from the
 * centre, each one biome, and each one easy to find from its coordinates.
 *
 * <p>The square is found by INTEGER division of the block coordinate by the cell size, never by a
 * float expression, so no block is rounded into a neighbouring square. ONE function maps blocks
 * to grid cells ({@link #cellAt}).
 *
 * <p>The {@code mode} picks which value this density function produces for a square.
 */
public record ShowcaseGrid(int cellSize, List<Cell> cells, String mode)
    implements DensityFunction.SimpleFunction
{
    /**
     * One square: its biome and the kind of terrain it has.
     */
    public record Cell(Holder<Biome> biome, String kind)
    {
        public static final Codec<Cell> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Biome.CODEC.fieldOf("biome").forGetter(Cell::biome),
            Codec.STRING.fieldOf("kind").forGetter(Cell::kind)
        ).apply(inst, Cell::new));

        /**
         * Does this square rise above the sea?
         */
        public boolean island()
        {
            // Mountain squares count as islands too, so "island" mode raises land on them.
            return this.kind.equals("island") || this.kind.equals("mountain");
        }
    }

    public static final KeyDispatchDataCodec<ShowcaseGrid> CODEC =
        KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.intRange(64, 4096).fieldOf("cell_size").forGetter(ShowcaseGrid::cellSize),
            Cell.CODEC.listOf().fieldOf("cells").forGetter(ShowcaseGrid::cells),
            Codec.STRING.fieldOf("mode").forGetter(ShowcaseGrid::mode)
        ).apply(inst, ShowcaseGrid::new)));

    /**
     * The column whose square contains this block coordinate.
     *
     * <p>Square {@code i} spans {@code [i*cellSize - cellSize/2, i*cellSize + cellSize/2)}. The
     * {@code + cellSize/2} moves the whole row by half a square: cell {@code i} is centred on
     * {@code i*cellSize}, so the point {@code 0, 0} is the centre of the first square instead of
     * its corner.
     */
    public int column(final int blockX)
    {
        // floorDiv rounds toward negative infinity. With cellSize 256, blocks -128 to 127 are
        // column 0, 128 is column 1, and -129 is column -1, where plain / would give 0.
        return Math.floorDiv(blockX + this.cellSize / 2, this.cellSize);
    }

    /** The square a block stands in, or null when the grid has not reached it. */
    public Cell cellAt(final int blockX, final int blockZ)
    {
        final int n = index(column(blockX), column(blockZ));
        // In every mode, a square past the end of cells gets the non-land value.
        return n < this.cells.size() ? this.cells.get(n) : null;
    }

    /**
     * A square's index.
     *
     * <p>A spiral outward: the centre square is 0, the ring around it 1 through 8, and so on.
     * So adding an exhibit grows the grid without renumbering a single existing square.
     */
    public static int index(final int i, final int j)
    {
        final int k = Math.max(Math.abs(i), Math.abs(j));
        if (k == 0)
        {
            return 0;
        }
        // Ring k starts after the (2k-1)^2 squares inside it and holds 8k squares.
        final int start = (2 * k - 1) * (2 * k - 1);
        final int t;
        // The sides are walked in turn: east going up from just above the south-east corner, then
        // north going west, west going down, and south going east, ending on that corner. For k 1:
        // (1,0) is 1, (1,1) is 2, (0,1) is 3, (-1,0) is 5, (1,-1) is 8.
        if (i == k && j > -k)
        {
            t = j + k - 1;
        }
        else if (j == k)
        {
            t = 2 * k + (k - 1 - i);
        }
        else if (i == -k)
        {
            t = 4 * k + (k - 1 - j);
        }
        else
        {
            t = 6 * k + (i + k - 1);
        }
        return start + t;
    }

    @Override
    public double compute(final FunctionContext context)
    {
        final Cell cell = cellAt(context.blockX(), context.blockZ());
        return switch (this.mode)
        {
            // Land only on island and mountain squares, shaped per column.
            case "island" ->
                cell != null && cell.island()
                    ? lift(context.blockX(), context.blockZ())
                    : 0.0;
            // Full uplift on mountain squares, none elsewhere.
            case "mountains" ->
                cell != null && cell.kind().equals("mountain") ? 1.0 : 0.0;
            default ->
                // Below the sea line: deeper on "deep" squares.
                cell != null && cell.kind().equals("deep") ? -0.9 : -0.5;
        };
    }

    /**
     * A square's land, as a value in 0..1: highest near the square's centre, falling to 0
     * past a shore line whose radius wobbles with the angle.
     */
    private double lift(final int blockX, final int blockZ)
    {
        final int i = column(blockX);
        final int j = column(blockZ);
        final double dx = blockX - (double) i * this.cellSize;
        final double dz = blockZ - (double) j * this.cellSize;
        // r is the distance from the square's centre in half-squares, so it is 1.0 at the middle
        // of an edge.
        final double r = Math.sqrt(dx * dx + dz * dz) / (this.cellSize / 2.0);
        final double angle = Math.atan2(dz, dx);
        // A mean shore at 0.66 of the half square, with two angular frequencies for bays
        // and capes and a per-square phase so no two squares have the same outline.
        final double shore = 0.66
            + 0.06 * Math.sin(3.0 * angle + i * 1.7 + j * 2.3)
            + 0.04 * Math.sin(5.0 * angle + j);
        // The land rises from 0 at the shore to 1 over 0.28 of the half square.
        return Mth.clamp((shore - r) / 0.28, 0.0, 1.0);
    }

    @Override
    public double minValue()
    {
        // In "sea" mode only -0.9 and -0.5 are produced.
        return this.mode.equals("sea") ? -0.9 : 0.0;
    }

    @Override
    public double maxValue()
    {
        return this.mode.equals("sea") ? -0.5 : 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec()
    {
        return CODEC;
    }
}
