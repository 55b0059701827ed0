package net.lorrotix.berksheeplesson.worldgen.showcase;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Exhibits can be ADDED to a showcase after its world was created, but chunks already saved
 * inside a new exhibit's square would keep their old terrain and entities.
 *
 * <p>So each showcase dimension remembers how many squares it had the last time it started
 * up, and on the next start it wipes the saved chunks that belong to the squares that are new
 * since then. It only ever touches the NEW squares: existing exhibits keep their saved
 * terrain.
 *
 * <p>The showcase dimensions are found among the level stems by their generator, and the grid
 * is read back off that generator.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class ShowcaseExpansion
{
    private static final Logger LOGGER = LogUtils.getLogger();

    private ShowcaseExpansion() { }

    /**
     * Runs before the levels load, so a new square's saved chunks are removed before any of them
     * can be read into memory.
     */
    @SubscribeEvent
    public static void onAboutToStart(final ServerAboutToStartEvent event)
    {
        final MinecraftServer server = event.getServer();
        final Registry<LevelStem> stems = server.registryAccess()
            .registryOrThrow(Registries.LEVEL_STEM);

        for (final var entry : stems.entrySet())
        {
            // Dimensions with any other generator are left alone; the grid is read off this
            // generator.
            if (!(entry.getValue().generator() instanceof ShowcaseChunkGenerator generator))
            {
                continue;
            }
            // The dimension key shares its location with the level stem's key.
            final ResourceKey<Level> level =
                ResourceKey.create(Registries.DIMENSION, entry.getKey().location());
            // A failure in one showcase is logged and the loop goes on to the others. A note that
            // does not parse as a number also ends up here, as a NumberFormatException.
            try
            {
                expand(server, level, generator.grid().grid());
            }
            catch (final IOException | RuntimeException exception)
            {
                LOGGER.error(
                    "[berksheepmod] could not open the showcase's new squares in {}",
                    level.location(), exception);
            }
        }
    }

    private static void expand(final MinecraftServer server, final ResourceKey<Level> level,
        final ShowcaseGrid grid) throws IOException
    {
        final Path root = server.getWorldPath(LevelResource.ROOT);
        // One note per dimension, kept in the world folder. ':' becomes '_' so the location can
        // form a file name: berksheepmod:showcase gives
        // berksheepmod-showcase-berksheepmod_showcase.txt.
        final Path note = root.resolve(
            "berksheepmod-showcase-" + level.location().toString().replace(':', '_') + ".txt");
        final int now = grid.cells().size();
        final int before = Files.exists(note)
            ? Integer.parseInt(Files.readString(note, StandardCharsets.UTF_8).trim())
            // A first start has nothing to expand from: it begins at the
            // current size, so no square counts as new.
            : now;

        // A grid that shrank clears nothing. The smaller count is still written, so squares added
        // back later are cleared again.
        if (now > before)
        {
            final Path folder = DimensionType.getStorageFolder(level, root);
            int cleared = 0;
            // The square holding each grid cell, for every index at once: we are
            // about to read its coordinates for each NEW cell.
            final Map<Long, int[]> where = cellsByIndex(now);
            // The new squares are exactly indices before to now-1, because the spiral numbering
            // never moves an existing square.
            for (int n = before; n < now; n++)
            {
                cleared += clear(folder, grid, where.get((long) n));
            }
            LOGGER.info("[berksheepmod] showcase {} grew from {} to {} squares;"
                + " cleared {} saved chunks for them", level.location(), before, now, cleared);
        }

        // Written only after every new square was cleared. If clearing throws, the old count
        // stays, and the next start retries the same squares.
        Files.writeString(note, Integer.toString(now), StandardCharsets.UTF_8);
    }

    /**
     * The column and row of every grid cell, by index, for the first {@code count} of them.
     *
     * <p>We walk outward in rings (the spiral of {@link ShowcaseGrid#index}) instead of
     * inverting the index by hand.
     */
    static Map<Long, int[]> cellsByIndex(final int count)
    {
        final Map<Long, int[]> out = new java.util.HashMap<>();
        // Whole rings are added, so the map can hold more than count entries. Ring k holds indices
        // (2k-1)^2 to (2k+1)^2-1, so ring 1 is 1 to 8. A count of 0 gives an empty map.
        for (int k = 0; out.size() < count; k++)
        {
            for (int i = -k; i <= k; i++)
            {
                for (int j = -k; j <= k; j++)
                {
                    // Only the ring's border, where the larger of |i| and |j| is k; the inner
                    // cells came from earlier rings.
                    if (Math.max(Math.abs(i), Math.abs(j)) == k)
                    {
                        out.put((long) ShowcaseGrid.index(i, j), new int[] { i, j });
                    }
                }
            }
        }
        return out;
    }

    /**
     * Removes every saved chunk inside one square's footprint.
     *
     * @return how many chunks were actually there to remove
     */
    private static int clear(final Path folder, final ShowcaseGrid grid, final int[] cell)
        throws IOException
    {
        final int size = grid.cellSize();
        // Same edges as ShowcaseGrid.column. With size 256, cell 1 starts at block 128 and ends
        // before 384, which is chunks 8 through 23.
        final int minX = cell[0] * size - size / 2;
        final int minZ = cell[1] * size - size / 2;
        int cleared = 0;

        // Terrain, entities and their points of interest: mobs and used beds
        // saved over a new exhibit would otherwise bring it back populated.
        for (final String kind : new String[] { "region", "entities", "poi" })
        {
            final Path dir = folder.resolve(kind);
            if (!Files.isDirectory(dir))
            {
                continue;
            }
            // Region files opened for this kind, by region position; all are closed
            // once its chunks have been cleared.
            final Map<Long, RegionFile> open = new java.util.HashMap<>();
            try
            {
                // >> 4 floors, so negative blocks land in the right chunk: -128 gives -8. When an
                // edge is not on a chunk boundary, the chunk holding the low edge is cleared and
                // the one holding the high edge is not.
                for (int cx = minX >> 4; cx < ((minX + size) >> 4); cx++)
                {
                    for (int cz = minZ >> 4; cz < ((minZ + size) >> 4); cz++)
                    {
                        final ChunkPos pos = new ChunkPos(cx, cz);
                        final Path file = dir.resolve(
                            "r." + pos.getRegionX() + "." + pos.getRegionZ() + ".mca");
                        if (!Files.exists(file))
                        {
                            continue;
                        }
                        // One RegionFile per region position and kind, reused for all its chunks,
                        // and opened only when the file exists.
                        final long key = ChunkPos.asLong(pos.getRegionX(), pos.getRegionZ());
                        RegionFile region = open.get(key);
                        if (region == null)
                        {
                            region = new RegionFile(
                                new RegionStorageInfo("showcase", Level.OVERWORLD, "chunk"),
                                file, dir, false);
                            open.put(key, region);
                        }
                        // Only chunks that were actually saved are cleared and counted.
                        if (region.hasChunk(pos))
                        {
                            region.clear(pos);
                            cleared++;
                        }
                    }
                }
            }
            finally
            {
                // Closed in finally, so an exception mid-clear does not leave region files open.
                for (final RegionFile region : open.values())
                {
                    region.close();
                }
            }
        }
        return cleared;
    }
}
