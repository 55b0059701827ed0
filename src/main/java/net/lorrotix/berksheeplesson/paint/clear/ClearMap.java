package net.lorrotix.berksheeplesson.paint.clear;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * How much of an entity's paintwork is still on it, one percentage per cell.
 */
public final class ClearMap {

    /** A full cell: nothing has been cleared off. */
    public static final int FULL = 100;

    private final int width;
    private final int height;
    private final byte[] cells;
    private int version;

    public ClearMap(int width, int height) {
        this.width = width;
        this.height = height;
        // One byte per cell holds 0 to FULL, which stays within a signed byte.
        this.cells = new byte[width * height];
        Arrays.fill(cells, (byte) FULL);
    }

    private ClearMap(int width, int height, byte[] cells) {
        this.width = width;
        this.height = height;
        this.cells = cells;
        for (int i = 0; i < cells.length; i++) {
            // Loaded bytes are clamped in place to 0 to FULL, so negative bytes become 0; the
            // array passed in is kept as the cells.
            cells[i] = (byte) Math.max(0, Math.min(FULL, cells[i]));
        }
    }

    public int width() { return width; }

    public int height() { return height; }

    public int version() { return version; }

    /**
     * Indexes the flat array directly: a cell outside the grid throws here instead of being
     * ignored.
     */
    public int at(int cell) { return cells[cell]; }

    /**
     * Cells are stored row by row, so (3, 2) on a width of 16 is cell 35.
     */
    public int at(int x, int y) { return cells[y * width + x]; }

    /**
     * Sets one cell, reporting whether that changed anything, so a stroke only
     * sends cells whose value actually moved.
     */
    public boolean set(int cell, int percent) {
        // Out-of-range cells are ignored rather than thrown.
        if (cell < 0 || cell >= cells.length) return false;
        byte value = (byte) Math.max(0, Math.min(FULL, percent));
        if (cells[cell] == value) return false;
        cells[cell] = value;
        // Counts every change that happened.
        version++;
        return true;
    }

    /** True when nothing has been cleared off. */
    public boolean isUntouched() {
        for (byte cell : cells) if (cell != FULL) return false;
        return true;
    }

    /** Saves the cells uncompressed. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("W", width);
        tag.putInt("H", height);
        // The tag gets its own copy, so later set calls do not alter it.
        tag.putByteArray("Opacity", cells.clone());
        return tag;
    }

    /** Saves the cells deflated. */
    public CompoundTag savePacked() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("W", width);
        tag.putInt("H", height);
        tag.putByteArray("Z", squeeze(cells));
        return tag;
    }

    /** Reads both forms; returns null on an illegal size or bad data. */
    @Nullable
    public static ClearMap load(CompoundTag tag) {
        int w = tag.getInt("W");
        int h = tag.getInt("H");
        if (!PaintGrid.legal(w, h)) return null;
        // The deflated form is read in preference when both keys are present.
        byte[] bytes = tag.contains("Z")
                ? unsqueeze(tag.getByteArray("Z"), w * h)
                : tag.getByteArray("Opacity").clone();
        // Data whose length does not match w times h is rejected.
        if (bytes == null || bytes.length != w * h) return null;
        return new ClearMap(w, h, bytes);
    }

    /** Sends every cell: this is the baseline a fresh tracker starts from. */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(width);
        buf.writeVarInt(height);
        buf.writeByteArray(squeeze(cells));
    }

    @Nullable
    public static ClearMap decode(FriendlyByteBuf buf) {
        int w = buf.readVarInt();
        int h = buf.readVarInt();
        byte[] squeezed = buf.readByteArray();
        // The payload is read before the size check, so the buffer is consumed past this map even
        // when it is rejected.
        if (!PaintGrid.legal(w, h)) return null;
        byte[] raw = unsqueeze(squeezed, w * h);
        return raw == null ? null : new ClearMap(w, h, raw);
    }

    private static byte[] squeeze(byte[] raw) {
        // BEST_SPEED favours quick compression over size.
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        deflater.setInput(raw);
        deflater.finish();
        // Initial capacity is only a guess at the deflated size; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 8 + 64);
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Inflates to exactly {@code size} bytes: a payload that is longer or shorter
     * than the grid it stands for is rejected with null.
     */
    @Nullable
    private static byte[] unsqueeze(byte[] squeezed, int size) {
        Inflater inflater = new Inflater();
        inflater.setInput(squeezed);
        try {
            byte[] out = new byte[size];
            int read = 0;
            while (read < size && !inflater.finished()) {
                int got = inflater.inflate(out, read, size - read);
                // A stalled inflater on truncated or dictionary data would loop forever without
                // this break.
                if (got == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                read += got;
            }
            // Both conditions are needed: extra data past size leaves the stream unfinished, and a
            // short stream leaves read below size.
            return read == size && inflater.finished() ? out : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
