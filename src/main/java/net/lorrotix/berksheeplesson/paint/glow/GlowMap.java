/*
 * Stores a grid of glow levels, one byte per cell kept within 0..FULL, in row-major order. Edits
 * go through set, which clamps, counts changes in version and reports whether anything changed.
 * The same bytes save to NBT raw or deflated and travel over the network deflated. load and decode
 * accept only a legal size whose data fills the grid exactly, and clamp every byte on the way in.
 */
package net.lorrotix.berksheeplesson.paint.glow;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * One number per texel: how much light this bit of the mob gives off.
 *
 *   0         nothing
 *   {@link #FULL}  brightest
 *
 * One byte a cell.
 */
public final class GlowMap {

    public static final int FULL = 100;

    private final int width;
    private final int height;
    private final byte[] cells;
    private int version;

    public GlowMap(int width, int height) {
        this.width = width;
        this.height = height;
        // Starts all zero, which EntityGlow.setMap treats the same as no map.
        this.cells = new byte[width * height];
    }

    private GlowMap(int width, int height, byte[] cells) {
        this.width = width;
        this.height = height;
        this.cells = cells;
        // Loaded bytes are clamped in place: a stored -5 becomes 0 and 120 becomes 100, so every
        // later read stays in 0..FULL.
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (byte) Math.max(0, Math.min(FULL, cells[i]));
        }
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Bumps on every change. */
    public int version() {
        return version;
    }

    public int at(int cell) {
        return cells[cell];
    }

    public int at(int x, int y) {
        // Row-major: on a 64-wide map, (3, 2) is cell 2 * 64 + 3 = 131.
        return cells[y * width + x];
    }

    /** Returns whether the cell changed at all. */
    public boolean set(int cell, int percent) {
        if (cell < 0 || cell >= cells.length) return false;
        // Out-of-range percents clamp, so set(cell, 130) stores 100, and a second call with 130
        // returns false.
        byte next = (byte) Math.max(0, Math.min(FULL, percent));
        if (cells[cell] == next) return false;
        cells[cell] = next;
        version++;
        return true;
    }

    public boolean isUntouched() {
        // Any nonzero cell counts as touched.
        for (byte c : cells) if (c != 0) return false;
        return true;
    }

    // -------- persistence --------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("W", width);
        tag.putInt("H", height);
        // The clone means later set calls never change the array handed to the tag.
        tag.putByteArray("Glow", cells.clone());
        return tag;
    }

    /** The compressed form. */
    public CompoundTag savePacked() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("W", width);
        tag.putInt("H", height);
        tag.putByteArray("Z", squeeze(cells));
        return tag;
    }

    @Nullable
    public static GlowMap load(CompoundTag tag) {
        int w = tag.getInt("W");
        int h = tag.getInt("H");
        if (!PaintGrid.legal(w, h)) return null;

        // The packed key wins when both are present. The raw form is cloned so the new map never
        // holds the tag's own array.
        byte[] cells = tag.contains("Z")
                ? unsqueeze(tag.getByteArray("Z"), w * h)
                : tag.getByteArray("Glow").clone();
        // The cell data must match the stored size exactly.
        if (cells == null || cells.length != w * h) return null;
        return new GlowMap(w, h, cells);
    }

    // -------- network --------

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(width);
        buf.writeVarInt(height);
        buf.writeByteArray(squeeze(cells));
    }

    @Nullable
    public static GlowMap decode(FriendlyByteBuf buf) {
        int w = buf.readVarInt();
        int h = buf.readVarInt();
        // The array is read before the size check, so the buffer always moves past the whole map
        // whatever the result.
        byte[] z = buf.readByteArray();
        if (!PaintGrid.legal(w, h)) return null;
        byte[] cells = unsqueeze(z, w * h);
        return cells == null ? null : new GlowMap(w, h, cells);
    }

    private static byte[] squeeze(byte[] cells) {
        Deflater d = new Deflater(Deflater.BEST_SPEED);
        d.setInput(cells);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(cells.length / 8 + 64);
        // Each pass writes whatever deflate produced into this scratch buffer, until the finished
        // input is fully flushed.
        byte[] buf = new byte[4096];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        // end frees the Deflater's native memory.
        d.end();
        return out.toByteArray();
    }

    /** Exactly {@code size} bytes, or null for anything that doesn't decompress to them. */
    @Nullable
    private static byte[] unsqueeze(byte[] squeezed, int size) {
        Inflater inf = new Inflater();
        inf.setInput(squeezed);
        byte[] out = new byte[size];
        try {
            int read = 0;
            while (read < size && !inf.finished()) {
                int n = inf.inflate(out, read, size - read);
                // A zero return while more input or a dictionary is needed means the stream
                // stopped short. Breaking here keeps the loop from spinning forever.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                read += n;
            }
            // Too little data fails read == size. A stream with more data past size never reports
            // finished, so it fails too.
            return read == size && inf.finished() ? out : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inf.end();
        }
    }
}
