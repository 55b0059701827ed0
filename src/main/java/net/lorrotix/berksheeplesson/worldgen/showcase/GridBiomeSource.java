/*
 * Biome source for the showcase world, laid out by a showcase grid found inside the layout density
 * function. Each noise position is converted to block coordinates and looked up in the grid. A
 * position outside every cell gets the void biome. Otherwise it gets the cell's biome, which goes
 * through the cave layers along with the climate sample when any layers are configured. The grid
 * is searched once and cached, and the chunk generator calls isVoid to skip whole chunks.
 */
package net.lorrotix.berksheeplesson.worldgen.showcase;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.lorrotix.berksheeplesson.worldgen.CaveLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Gives each showcase grid cell its own biome, the void biome outside the cells, and
 * optional cave biomes below.
 */
public class GridBiomeSource extends BiomeSource {
    /**
     * The caves field may be omitted and then decodes to an empty list, which turns off the cave
     * lookup.
     */
    public static final MapCodec<GridBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    DensityFunction.CODEC.fieldOf("layout").forGetter(source -> source.layout),
                    Biome.CODEC.fieldOf("void").forGetter(source -> source.empty),
                    CaveLayer.CODEC.listOf().optionalFieldOf("caves", java.util.List.of())
                            .forGetter(source -> source.caves))
            .apply(instance, GridBiomeSource::new));

    private final Holder<DensityFunction> layout;
    private final Holder<Biome> empty;
    private final java.util.List<CaveLayer> caves;
    /**
     * Null until the first grid() call; volatile so a grid cached by one worldgen thread is
     * visible to the others.
     */
    private volatile ShowcaseGrid found;

    public GridBiomeSource(Holder<DensityFunction> layout, Holder<Biome> empty, java.util.List<CaveLayer> caves) {
        this.layout = layout;
        this.empty = empty;
        this.caves = caves;
    }

    /**
     * Finds the showcase grid inside the layout density function and caches it.
     */
    public ShowcaseGrid grid() {
        ShowcaseGrid grid = found;
        if (grid != null) {
            return grid;
        }
        // A one-slot array because the lambda cannot assign a local; only the first grid the
        // traversal reaches is kept.
        ShowcaseGrid[] search = new ShowcaseGrid[1];
        // mapAll serves only to visit nodes here: each node is returned unchanged and the result
        // is discarded.
        this.layout.value().mapAll(node -> {
            if (node instanceof ShowcaseGrid match && search[0] == null) {
                search[0] = match;
            }
            return node;
        });
        if (search[0] == null) {
            // The message names the layout's registry key, which prints as null when the holder
            // has none.
            throw new IllegalStateException(
                    "the showcase's layout " + this.layout.unwrapKey().orElse(null)
                    + " has no berksheepmod:showcase_grid in it");
        }
        this.found = search[0];
        return search[0];
    }

    public boolean isVoid(int chunkX, int chunkZ) {
        // Tests the block at the chunk's centre, offset 8 on each axis; chunk 2 checks block 40.
        return this.grid().cellAt(chunkX * 16 + 8, chunkZ * 16 + 8) == null;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // distinct drops repeats, such as one biome used by several cells or also as a cave.
        return Stream.concat(
                Stream.concat(this.grid().cells().stream().map(ShowcaseGrid.Cell::biome), Stream.of(this.empty)),
                this.caves.stream().map(CaveLayer::cave)).distinct();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // Noise coordinates are quarter resolution; shifting left by two gives block coordinates,
        // so quart 5 becomes block 20.
        ShowcaseGrid.Cell cell = this.grid().cellAt(x << 2, z << 2);
        if (cell == null) {
            return this.empty;
        }
        // Without cave layers y plays no part in the result.
        return this.caves.isEmpty() ? cell.biome()
                : CaveLayer.below(this.caves, cell.biome(), sampler.sample(x, y, z));
    }

    public void addDebugInfo(java.util.List<String> lines, BlockPos pos, Climate.Sampler sampler) {
        ShowcaseGrid grid = this.grid();
        int i = grid.column(pos.getX());
        int j = grid.column(pos.getZ());
        // An index past the end of the cell list is reported as void.
        int n = ShowcaseGrid.index(i, j);
        lines.add(String.format(java.util.Locale.ROOT, "Showcase: square %d of %d (%d, %d)%s",
                n + 1, grid.cells().size(), i, j,
                n < grid.cells().size() ? " " + grid.cells().get(n).kind() : " void"));
    }
}
