package net.lorrotix.berksheeplesson.paint;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.Colours;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

/**
 * A per-mob paint grid: a row-major array of straight-alpha ARGB pixels, with fully transparent
 * pixels stored as 0. Canvas sides are capped at {@link #MAX_SIDE}.
 */
public final class PaintGrid {
    /** The largest canvas side. */
    public static final int MAX_SIDE = 512;

    private final int width;
    private final int height;
    /**
     * The length is always width * height.
     */
    private final int[] pixels; //ARGB straight alpha, row-major
    /**
     * The version is neither saved nor sent. Every constructed or copied grid starts at 0.
     */
    private int version;

    public PaintGrid(int width, int height) {
        // An all-zero array is fully transparent, so a new grid is empty.
        this(width, height, new int[width * height]);
    }

    /**
     * Keeps the given array without copying it. Every caller passes an array no one else holds.
     */
    private PaintGrid(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    /** @return whether the dimensions are a legal canvas */
    public static boolean legal(int width, int height) {
        // Capping each side at 512 keeps width * height * 4 at most 1,048,576, well inside int
        // range.
        return width > 0 && height > 0 && width <= MAX_SIDE && height <= MAX_SIDE;
    }

    /**
     * The canvas dimensions for a sheet of the given size: unchanged when both sides fit
     * {@link #MAX_SIDE}, otherwise scaled down to fit, and 1x1 for a non-positive size.
     */
    public static int[] canvasFor(int sheetWidth, int sheetHeight) {
        int max = Math.max(sheetWidth, sheetHeight);
        if (sheetWidth <= 0 || sheetHeight <= 0) {
            return new int[]{1, 1};
        }
        if (max <= MAX_SIDE) {
            return new int[]{sheetWidth, sheetHeight};
        }
        // For example, 1024x256 gives a scale of 0.5 and 512x128. 4000x1 gives 0.128, which rounds
        // to 0 and is raised to 1.
        double scale = (double) MAX_SIDE / max;
        return new int[]{
                Math.max(1, (int) Math.round(sheetWidth * scale)),
                Math.max(1, (int) Math.round(sheetHeight * scale))};
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    /** Bumped on every change - lets renderers notice edits without comparing arrays. */
    public int version() {
        return this.version;
    }

    public int at(int x, int y) {
        // x must be in 0..width-1 and y in 0..height-1.
        return this.pixels[y * this.width + x];
    }

    public int at(int cell) {
        return this.pixels[cell];
    }

    /** Maps a UV to the cell that owns it (nearest). */
    public int cellAt(float u, float v) {
        // The clamp makes u = 1.0 map to the last cell. With width 64, 64 becomes 63.
        int x = Mth.clamp((int) Math.floor(u * this.width), 0, this.width - 1);
        int y = Mth.clamp((int) Math.floor(v * this.height), 0, this.height - 1);
        return y * this.width + x;
    }

    /**
     * Writes a cell.
     *
     * @return whether anything actually changed
     */
    public boolean set(int cell, int argb) {
        // For example, 0x00FF0000 is stored as 0, so isEmpty and equality checks treat every
        // transparent value alike.
        int clean = (argb >>> 24) == 0 ? 0 : argb; //one canonical transparent
        // Writing the same value leaves the version alone, so renderers are not told to rebuild.
        if (this.pixels[cell] == clean) {
            return false;
        }
        this.pixels[cell] = clean;
        this.version++;
        return true;
    }

    public boolean isEmpty() {
        for (int pixel : this.pixels) {
            if (pixel != 0) {
                return false;
            }
        }
        return true;
    }

    public PaintGrid copy() {
        // The copy starts at version 0 and shares no array with this grid.
        return new PaintGrid(this.width, this.height, this.pixels.clone());
    }

    public int[] pixels() {
        // A clone, so callers cannot edit pixels without bumping the version.
        return this.pixels.clone();
    }

    /** A grid copied from the given pixels, with transparency canonicalised. */
    public static PaintGrid of(int width, int height, int[] pixels) {
        // copyOf pads with 0 (transparent) or truncates to width * height. The dimensions are not
        // checked here.
        return new PaintGrid(width, height, cleaned(java.util.Arrays.copyOf(pixels, width * height)));
    }

    /** The opaque ARGB colour of a dye. */
    public static int colourOf(DyeColor dye) {
        float[] rgb = Colours.dye(dye);
        // For example, channels 1.0, 0.5 and 0 give 0xFFFF7F00, because 127.5 truncates to 127.
        return 0xFF000000
                | ((int) (rgb[0] * 255) << 16)
                | ((int) (rgb[1] * 255) << 8)
                | (int) (rgb[2] * 255);
    }


    private static int[] cleaned(int[] pixels) {
        //canonical transparency (0x00000000): zero-alpha pixels must compare equal no matter
        //how they were built
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >>> 24) == 0) {
                pixels[i] = 0;
            }
        }
        return pixels;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("W", this.width);
        tag.putInt("H", this.height);
        tag.putIntArray("Pixels", this.pixels);
        return tag;
    }

    /**
     * @return the grid, or {@code null} when the data has illegal dimensions or a pixel count
     * that does not match them
     */
    @Nullable
    public static PaintGrid load(CompoundTag tag) {
        // A missing key reads as 0, which fails legal(), so a tag with no dimensions loads as
        // null.
        int width = tag.getInt("W");
        int height = tag.getInt("H");
        if (!legal(width, height)) {
            return null;
        }
        // When both keys are present, Pixels wins over Cells.
        if (tag.contains("Pixels")) {
            int[] pixels = tag.getIntArray("Pixels");
            return pixels.length == width * height ? new PaintGrid(width, height, cleaned(pixels)) : null;
        }
        //palette-index format: 0 = clear, v+1 = dye v
        byte[] cells = tag.getByteArray("Cells");
        if (cells.length != width * height) {
            return null;
        }
        int[] pixels = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Bytes are signed, so stored values above 127 read as negative. Anything outside
            // 1..16 stays transparent.
            if (cells[i] > 0 && cells[i] <= 16) {
                pixels[i] = colourOf(DyeColor.byId(cells[i] - 1));
            }
        }
        return new PaintGrid(width, height, pixels);
    }

    // ---- wire format -----------------------------------------------------------------------------

    /** Dimensions as varints, then the ARGB bytes deflated. */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.width);
        buf.writeVarInt(this.height);
        // Each pixel is 4 bytes in A, R, G, B order. At 512x512 this is 1 MiB before deflating.
        byte[] raw = new byte[this.pixels.length * 4];
        for (int i = 0; i < this.pixels.length; i++) {
            raw[i * 4] = (byte) (this.pixels[i] >>> 24);
            raw[i * 4 + 1] = (byte) (this.pixels[i] >>> 16);
            raw[i * 4 + 2] = (byte) (this.pixels[i] >>> 8);
            raw[i * 4 + 3] = (byte) this.pixels[i];
        }
        buf.writeByteArray(squeeze(raw));
    }

    /**
     * Decodes the wire form: {@code null} for illegal dimensions or a lying payload, so
     * the caller discards the packet instead of trusting the wire with an allocation size
     */
    @Nullable
    public static PaintGrid decode(FriendlyByteBuf buf) {
        int width = buf.readVarInt();
        int height = buf.readVarInt();
        // The payload is read before the dimension check, so the buffer moves past it even when
        // the grid is rejected. Its length is capped at the largest raw size.
        byte[] squeezed = buf.readByteArray(MAX_SIDE * MAX_SIDE * 4);
        if (!legal(width, height)) {
            return null;
        }
        // The size is only computed after legal() passes, so the allocation is at most 1 MiB.
        byte[] raw = unsqueeze(squeezed, width * height * 4);
        if (raw == null) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = ((raw[i * 4] & 0xFF) << 24) | ((raw[i * 4 + 1] & 0xFF) << 16)
                    | ((raw[i * 4 + 2] & 0xFF) << 8) | (raw[i * 4 + 3] & 0xFF);
        }
        return new PaintGrid(width, height, cleaned(pixels));
    }

    private static byte[] squeeze(byte[] raw) {
        // BEST_SPEED trades compression ratio for less time per packet.
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        try {
            deflater.setInput(raw);
            deflater.finish();
            // This is only a starting capacity: an eighth of the raw size, at least 64 bytes.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(Math.max(64, raw.length / 8));
            byte[] chunk = new byte[8192];
            while (!deflater.finished()) {
                // Each call returns 0 to 8192 bytes. The loop runs until the deflater reports it
                // is finished.
                out.write(chunk, 0, deflater.deflate(chunk));
            }
            return out.toByteArray();
        } finally {
            // end() frees the native zlib memory. It sits in finally so an exception does not leak
            // it.
            deflater.end();
        }
    }

    /** @return the inflated bytes, or {@code null} when the payload isn't exactly {@code size} long */
    @Nullable
    private static byte[] unsqueeze(byte[] squeezed, int size) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(squeezed);
            byte[] raw = new byte[size];
            int at = 0;
            // A stream longer than size is cut off at size and still accepted. A shorter one
            // returns null.
            while (at < size && !inflater.finished()) { //bounded: never inflates past size
                int wrote = inflater.inflate(raw, at, size - at);
                if (wrote == 0) {
                    break; //needs more input / corrupt stream
                }
                at += wrote;
            }
            return at == size ? raw : null;
        } catch (java.util.zip.DataFormatException e) {
            return null;
        } finally {
            // Frees the native inflater memory on every path.
            inflater.end();
        }
    }
}
