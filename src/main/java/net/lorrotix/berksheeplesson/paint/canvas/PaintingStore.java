package net.lorrotix.berksheeplesson.paint.canvas;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Paintings' pictures, kept as saved data so they outlive the entities showing them.
 *
 * Each picture is stored under its own id; a counter in the same storage hands the ids out.
 */
public final class PaintingStore {

    /**
     * Texels per block edge.
     */
    public static final int PIXELS = 16;

    /**
     * The largest painting side, in blocks.
     */
    public static final int MOST = 20;

    private PaintingStore() {
    }

    private static DimensionDataStorage storage(MinecraftServer server) {
        // Everything lives in the overworld's storage, so ids are shared by all dimensions.
        return server.overworld().getDataStorage();
    }

    /**
     * Takes the next id and stores a blank picture of this size under it.
     */
    public static int create(MinecraftServer server, int widthBlocks, int heightBlocks) {
        // Created empty on first use, so the first id handed out is 1.
        Counter counter = storage(server).computeIfAbsent(
                new SavedData.Factory<>(Counter::new, (tag, lookup) -> Counter.load(tag), null), "berksheepmod_paintings");

        // The counter only climbs, so ids are never reused, even after forget.
        int id = ++counter.last;
        counter.setDirty();

        Picture picture = new Picture(new PaintGrid(widthBlocks * PIXELS, heightBlocks * PIXELS));
        // Replaces any data already stored under this name.
        storage(server).set(name(id), picture);
        picture.setDirty();
        return id;
    }

    /**
     * The picture stored under this id, or null when there is none.
     */
    public static @Nullable PaintGrid get(MinecraftServer server, int id) {
        // Uses get rather than computeIfAbsent, so an unknown id returns null instead of creating
        // an entry.
        Picture picture = storage(server).get(
                new SavedData.Factory<>(() -> new Picture(new PaintGrid(1, 1)), (tag, lookup) -> Picture.load(tag), null), name(id));
        // This is the stored grid itself, so callers copy it before editing.
        return picture == null ? null : picture.grid;
    }

    public static void set(MinecraftServer server, int id, PaintGrid grid) {
        // A fresh Picture marked dirty, so the new grid is written at the next save.
        Picture picture = new Picture(grid);
        storage(server).set(name(id), picture);
        picture.setDirty();
    }

    /** Drops a picture that is no longer wanted. */
    public static void forget(MinecraftServer server, int id) {
        // Overwritten with a 1x1 grid rather than removed.
        PaintGrid grid = get(server, id);
        // Unknown ids are left alone. A forgotten id still resolves, to a 1x1 grid that a
        // painting's size never matches.
        if (grid != null) {
            set(server, id, new PaintGrid(1, 1));
        }
    }

    private static String name(int id) {
        // For example, id 7 is stored as "berksheepmod_painting_7".
        return "berksheepmod_painting_" + id;
    }

    /** Saved data holding one picture's grid. */
    private static final class Picture extends SavedData {

        final PaintGrid grid;

        Picture(PaintGrid grid) {
            this.grid = grid;
        }

        static Picture load(CompoundTag tag) {
            PaintGrid grid = PaintGrid.load(tag.getCompound("Grid"));
            // A 1x1 placeholder when the stored grid cannot be read.
            return new Picture(grid == null ? new PaintGrid(1, 1) : grid);
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.put("Grid", grid.save());
            return tag;
        }
    }

    /**
     * The last picture id handed out.
     */
    private static final class Counter extends SavedData {

        /**
         * Zero until the first create.
         */
        int last;

        static Counter load(CompoundTag tag) {
            Counter counter = new Counter();
            counter.last = tag.getInt("Last");
            return counter;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("Last", last);
            return tag;
        }
    }
}
