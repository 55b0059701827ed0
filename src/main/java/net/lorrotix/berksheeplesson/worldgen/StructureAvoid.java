package net.lorrotix.berksheeplesson.worldgen;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

/**
 * Finds the pieces of other structures that stand in or near a given area, read from the structure references of
 * the chunks around it.
 */
public final class StructureAvoid {
    /** the worldgen region's chunk cache field, looked up once */
    @Nullable
    private static Field CACHE;

    private StructureAvoid() {}

    /**
     * The boxes of other structures' pieces, grown by the margin, that intersect the given area. Sea wall pieces are
     * not counted.
     */
    public static List<BoundingBox> pieces(WorldGenLevel level, BoundingBox area, int margin) {
        List<BoundingBox> found = new ArrayList<>();
        BoundingBox wide = area.inflatedBy(margin);
        // Shifting by 4 turns a block coordinate into its chunk coordinate and rounds down for
        // negatives too, so block -1 falls in chunk -1, not 0.
        for (int cx = wide.minX() >> 4; cx <= wide.maxX() >> 4; cx++) {
            for (int cz = wide.minZ() >> 4; cz <= wide.maxZ() >> 4; cz++) {
                // Only the references are needed here, so a neighbour that has reached the
                // references step is enough.
                ChunkAccess chunk = chunkAt(level, cx, cz, ChunkStatus.STRUCTURE_REFERENCES);
                if (chunk == null) {
                    continue;
                }
                for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
                    for (long ref : entry.getValue()) {
                        ChunkPos at = new ChunkPos(ref);
                        // A reference holds the packed position of the chunk that owns the start,
                        // and that chunk needs only the starts step.
                        ChunkAccess home = chunkAt(level, at.x, at.z, ChunkStatus.STRUCTURE_STARTS);
                        if (home == null) {
                            continue;
                        }
                        StructureStart start = home.getStartForStructure(entry.getKey());
                        // Whole starts that miss the widened area are dropped before their pieces
                        // are walked.
                        if (start == null || !start.isValid() || !start.getBoundingBox().intersects(wide)) {
                            continue;
                        }
                        for (StructurePiece piece : start.getPieces()) {
                            if (piece instanceof SeaWallPiece) {
                                continue; // sea walls are not avoided
                            }
                            BoundingBox box = piece.getBoundingBox().inflatedBy(margin);
                            // One start is reached from every chunk that references it, so its
                            // pieces come up more than once and are kept only once.
                            if (box.intersects(area) && !found.contains(box)) {
                                found.add(box);
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /** the chunk at the given position if it is present at the given status, or null */
    @Nullable
    private static ChunkAccess chunkAt(WorldGenLevel level, int x, int z, ChunkStatus status) {
        if (level instanceof WorldGenRegion region) {
            try {
                // The field is looked up on first use and kept for later calls.
                if (CACHE == null) {
                    CACHE = ObfuscationReflectionHelper.findField(WorldGenRegion.class, "cache");
                }
                StaticCache2D<GenerationChunkHolder> cache = (StaticCache2D<GenerationChunkHolder>) CACHE.get(region);
                // The region only holds chunks near its centre, and anything outside it counts as
                // absent rather than failing.
                return cache.contains(x, z)
                        ? (cache.get(x, z) == null ? null : cache.get(x, z).getChunkIfPresentUnchecked(status)) : null;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null; // the cache could not be read: the chunk counts as absent
            }
        }
        // Passing false means a chunk that is not already at the status is neither loaded nor
        // generated; null comes back instead.
        return level.getChunk(x, z, status, false);
    }

    /** whether any other structure piece, grown by the margin, intersects the area */
    public static boolean overlaps(WorldGenLevel level, BoundingBox area, int margin) {
        return !pieces(level, area, margin).isEmpty();
    }
}
