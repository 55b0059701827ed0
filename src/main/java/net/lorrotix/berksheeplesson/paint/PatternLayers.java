package net.lorrotix.berksheeplesson.paint;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;

/**
 * Registry of add-on paint layers. Each registered layer captures and
 * restores its own data on an entity under its own key.
 */
public final class PatternLayers {

    /**
     * Upper bound on the NBT size read back by {@link #unpack(byte[])}.
     */
    private static final long MAX_UNPACKED = 4 * 1024 * 1024;

    /**
     * A piece of add-on paint data carried along with an entity.
     */
    public interface Layer {
        /**
         * The key this layer's data is stored under.
         */
        String key();

        /**
         * Returns this layer's data for the entity, or {@code null} if it
         * has none.
         */
        @Nullable
        CompoundTag capture(Entity entity);

        /**
         * Applies {@code layer} to the entity, or clears this layer's data
         * when {@code layer} is {@code null}.
         */
        void apply(Entity entity, @Nullable CompoundTag layer);
    }

    /**
     * Keys a layer may use to record the canvas size.
     */
    private static final String SIZE_W = "W";
    private static final String SIZE_H = "H";


    private PatternLayers() {}


    /**
     * Copy-on-write so a layer can be registered while a capture or apply is looping; the running
     * loop keeps its snapshot and sees the new layer only on the next call. Layers run in
     * registration order.
     */
    private static final List<Layer> LAYERS = new CopyOnWriteArrayList<>();

    /**
     * Adds a layer to every later capture and apply.
     */
    public static void register(Layer layer) {
        LAYERS.add(layer);
    }

    /**
     * Collects the data of every registered layer into one compound,
     * keyed by layer.
     */
    public static CompoundTag capture(Entity entity) {
        CompoundTag layers = new CompoundTag();

        for (Layer layer : LAYERS) {
            CompoundTag mine = layer.capture(entity);
            // A layer that returns null gets no entry, so a later apply hands it null and it
            // clears its data.
            if (mine != null) {
                layers.put(layer.key(), mine);
            }
        }

        return layers;
    }

    /**
     * Hands each registered layer its entry, or {@code null} when the
     * compound has none for it.
     */
    public static void apply(Entity entity, CompoundTag layers) {
        for (Layer layer : LAYERS) {
            // A key that is missing or holds a non-compound tag gives null, so applying an empty
            // compound clears every registered layer.
            layer.apply(entity,
                    layers.contains(layer.key(), Tag.TAG_COMPOUND)
                            ? layers.getCompound(layer.key()) : null);
        }
    }


    /**
     * Returns the first legal width and height recorded by any layer, or
     * {@code null} if none has one.
     */
    @Nullable
    public static int[] canvasOf(CompoundTag layers) {
        // Keys are visited in the compound's own iteration order, not registration order. A
        // missing W or H reads as 0 through getInt.
        for (String key : layers.getAllKeys()) {
            CompoundTag layer = layers.getCompound(key);
            int w = layer.getInt(SIZE_W);
            int h = layer.getInt(SIZE_H);
            if (PaintGrid.legal(w, h)) {
                return new int[] { w, h };
            }
        }
        return null;
    }

    /**
     * Compresses the layers. An empty compound or a write failure gives an
     * empty array.
     */
    public static byte[] pack(CompoundTag layers) {
        // An empty array is what unpack turns back into an empty compound, so this round-trips.
        if (layers.isEmpty()) {
            return new byte[0];
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.writeCompressed(layers, out);
            return out.toByteArray();
        }
        catch (IOException e) {
            // A failed write looks the same as having no layers: unpack later yields an empty
            // compound and the data is dropped without an error.
            return new byte[0];
        }
    }

    /**
     * Reverses {@link #pack(CompoundTag)}. An empty array gives an empty
     * compound.
     *
     * @throws IOException if the bytes are damaged
     */
    public static CompoundTag unpack(byte[] bytes) throws IOException {
        if (bytes.length == 0) {
            return new CompoundTag();
        }

        // writeCompressed gzips its output, so reading wraps the bytes in GZIPInputStream. The
        // accounter stops the read once the NBT passes MAX_UNPACKED (4 MiB), and that failure is
        // rethrown below as IOException.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(new ByteArrayInputStream(bytes))))) {
            return NbtIo.read(in, NbtAccounter.create(MAX_UNPACKED));
        }
        catch (RuntimeException e) {
            // malformed data can also fail with unchecked exceptions
            throw new IOException("the add-on layers in it are damaged", e);
        }
    }
}
