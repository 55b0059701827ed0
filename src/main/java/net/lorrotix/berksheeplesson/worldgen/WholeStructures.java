package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Checks whether a structure would reach into chunks that are already past the structure references step, loaded or
 * saved, where it could no longer be placed whole.
 */
public final class WholeStructures {
    private static final Logger LOG = LogUtils.getLogger();

    private WholeStructures() {}

    /** whether the box reaches a finished chunk within 8 chunks of the one that holds the start */
    public static boolean reachesFinishedChunks(StructureManager manager, BoundingBox box, ChunkPos home) {
        // Once the lookup has failed, every structure is let through.
        if (broken) {
            return false;
        }
        try {
            // Both internals are looked up together on first use.
            if (visibleChunk == null) {
                levelField = ObfuscationReflectionHelper.findField(StructureManager.class, "level");
                visibleChunk = ObfuscationReflectionHelper.findMethod(ChunkMap.class, "getVisibleChunkIfPresent",
                        long.class);
            }
            // A manager whose level is not a server level is not checked.
            if (!(levelField.get(manager) instanceof ServerLevel level)) {
                return false;
            }
            ChunkMap chunks = level.getChunkSource().chunkMap;
            List<ChunkPos> unloaded = new ArrayList<>();
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    // The start's own chunk is the one being generated, so it is not counted as
                    // finished.
                    if ((cx == home.x && cz == home.z) || Math.abs(cx - home.x) > 8 || Math.abs(cz - home.z) > 8) {
                        continue; // the start's own chunk and chunks further than 8 away are not checked
                    }
                    ChunkPos pos = new ChunkPos(cx, cz);
                    // The chunk map is keyed by the chunk's packed long position, and null means
                    // the chunk is not loaded.
                    ChunkHolder holder = (ChunkHolder) visibleChunk.invoke(chunks, pos.toLong());
                    ChunkStatus status = holder == null ? null : holder.getLatestStatus();
                    // A loaded chunk without a status is checked in its saved data like an
                    // unloaded one.
                    if (status == null) {
                        unloaded.add(pos);
                    } else if (status.isOrAfter(ChunkStatus.STRUCTURE_REFERENCES)) {
                        return refuse(home, pos);
                    }
                }
            }
            // chunks that are not loaded are checked in their saved data
            List<CompletableFuture<Optional<CompoundTag>>> reads = new ArrayList<>();
            for (ChunkPos pos : unloaded) {
                // All reads are started before any is waited on, so they run side by side.
                reads.add(chunks.read(pos));
            }
            for (int i = 0; i < reads.size(); i++) {
                // join blocks until the read is done, and a failed read throws, which switches the
                // whole check off.
                Optional<CompoundTag> saved = reads.get(i).join();
                if (saved.isPresent() && ChunkStatus.byName(saved.get().getString("Status"))
                        .isOrAfter(ChunkStatus.STRUCTURE_REFERENCES)) {
                    return refuse(home, unloaded.get(i));
                }
            }
            return false;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // This is static, so one failure switches the check off for every level until restart.
            broken = true;
            LOG.warn("[berksheepmod] could not check structures against finished chunks; leaving them be", e);
            return false;
        }
    }

    private static boolean refuse(ChunkPos home, ChunkPos finished) {
        LOG.debug("[berksheepmod] structure from chunk {} refused: it reaches finished chunk {}", home, finished);
        // True means the structure is refused.
        return true;
    }

    /** the internals this reads, looked up once; if the lookup fails the check is switched off */
    private static Field levelField;
    private static volatile Method visibleChunk;
    private static boolean broken;
}
