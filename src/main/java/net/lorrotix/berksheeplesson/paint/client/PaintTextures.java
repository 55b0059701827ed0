package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.lwjgl.opengl.GL11;

/**
 * One texture per {@link PaintGrid}, created the first time the grid is looked at
 * and re-uploaded only when the grid, the skin mask or the storm changed since the
 * last upload.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class PaintTextures {

    private PaintTextures() {}

    /**
     * The skin's own alpha, as the grid's part of it.
     *
     * <p>The grid is painted over the whole texture, the skin's clear pixels and
     * all; without this mask paint would show where the skin shows nothing.</p>
     */
    static final class Skin {

        /** The alpha a pixel must reach to count as solid. */
        private static final int SOLID = 0x1A;

        private final int width;
        private final int height;
        private final BitSet solid;
        @Nullable private BitSet cells;
        private int cellsAcross;
        private int cellsDown;

        private Skin(int width, int height, BitSet solid) {
            this.width = width;
            this.height = height;
            this.solid = solid;
        }

        private static Skin of(NativeImage image) {
            int width = image.getWidth();
            int height = image.getHeight();
            BitSet solid = new BitSet(width * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // NativeImage packs ABGR, the alpha byte on top.
                    if (image.getPixelRGBA(x, y) >>> 24 >= SOLID) solid.set(y * width + x);
                }
            }
            return new Skin(width, height, solid);
        }

        boolean solidAt(float u, float v) {
            // The clamp keeps u and v outside 0..1 on the edge texel: u = 1.0 on a 64-wide skin
            // reads column 63, not one past it.
            int x = Mth.clamp((int) (u * width), 0, width - 1);
            int y = Mth.clamp((int) (v * height), 0, height - 1);
            return solid.get(y * width + x);
        }

        /**
         * Is anything of the skin in this texel of a grid at {@code across} by
         * {@code down}. Cached against the grid's size.
         */
        boolean anySolidIn(int cellX, int cellY, int across, int down) {
            // The cache holds one grid size only, so alternating between two sizes rebuilds it on
            // every call.
            if (cells == null || cellsAcross != across || cellsDown != down) {
                BitSet built = new BitSet(across * down);
                for (int y = 0; y < down; y++) {
                    for (int x = 0; x < across; x++) {
                        if (scan(x, y, across, down)) built.set(y * across + x);
                    }
                }
                cells = built;
                cellsAcross = across;
                cellsDown = down;
            }
            // cellX must stay in 0..across-1, or the index lands on a cell of another row.
            return cells.get(cellY * across + cellX);
        }

        private boolean scan(int cellX, int cellY, int across, int down) {
            // A cell covers skin columns from its own start to the next cell's start. With a
            // 64-wide skin and a 16-wide grid, cell 3 covers x 12..15. When the grid is finer, the
            // max keeps one pixel: a 16-wide skin under a 64-wide grid gives cell 5 only x 1.
            int x0 = cellX * width / across;
            int x1 = Math.max(x0 + 1, (cellX + 1) * width / across);
            int y0 = cellY * height / down;
            int y1 = Math.max(y0 + 1, (cellY + 1) * height / down);
            for (int y = y0; y < Math.min(y1, height); y++) {
                for (int x = x0; x < Math.min(x1, width); x++) {
                    if (solid.get(y * width + x)) return true;
                }
            }
            return false;
        }
    }

    /** The mask of a skin, or {@code null} where it cannot be read. */
    @Nullable
    static Skin skinOf(@Nullable ResourceLocation skin) {
        if (skin == null) return null;
        Skin known = SKINS.get(skin);
        if (known != null) return known;
        Skin read = readSkin(skin);
        if (read != null) SKINS.put(skin, read); // a failure is read again next time
        return read;
    }

    @Nullable
    private static Skin readSkin(ResourceLocation skin) {
        // From the resource when there is one, otherwise from the texture manager.
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(skin);
             NativeImage image = NativeImage.read(in)) {
            return Skin.of(image);
        } catch (IOException | RuntimeException e) {
            // On this path any failure, including a GPU read off the render thread, ends in null,
            // and null is never cached.
            try {
                AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(skin, null);
                if (texture == null) return null;
                // A dynamic texture is CPU-side already: no download.
                if (texture instanceof DynamicTexture dynamic) {
                    // These pixels stay owned by the texture and are not closed, unlike the
                    // downloaded copy below.
                    NativeImage pixels = dynamic.getPixels();
                    return pixels == null ? null : Skin.of(pixels);
                }
                // The downloaded image is only needed for the mask, so it is closed once read.
                try (NativeImage pixels = download(texture)) {
                    return pixels == null ? null : Skin.of(pixels);
                }
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /** Skin masks already read, by skin. */
    private static final Map<ResourceLocation, Skin> SKINS = new HashMap<>();

    /** Reads a texture back from the GPU; only possible on the render thread. */
    @Nullable
    private static NativeImage download(AbstractTexture texture) {
        // Off the render thread this returns null before touching any GL state.
        if (!RenderSystem.isOnRenderThread()) return null;
        int previous = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            texture.bind();
            int width = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int height = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            // A texture without storage reports a zero size, and then there is nothing to read.
            if (width <= 0 || height <= 0) return null;
            NativeImage image = new NativeImage(width, height, false);
            image.downloadTexture(0, false);
            return image;
        } finally {
            GlStateManager._bindTexture(previous);
        }
    }

    /**
     * Idle entries go only on the 100-tick sweep, so one can sit unused for up to 299 ticks. For
     * example, used at tick 101, it is kept at 300 (199 idle) and released at 400.
     */
    private static final int IDLE_TICKS = 20 * 10; // ten seconds unused, released

    /** One live texture and when anything last asked for it. */
    private static final class Entry {
        final ResourceLocation id;
        final DynamicTexture texture;
        /**
         * -1 marks a texture never built, for the version comparisons.
         */
        int version = -1;
        @Nullable Skin skin;
        boolean masked;
        // The storm the texture was last built against, and whether it was shown.
        @Nullable GlowMap storm;
        int stormVersion = -1;
        boolean stormShown;
        long used;

        Entry(ResourceLocation id, DynamicTexture texture) {
            this.id = id;
            this.texture = texture;
        }
    }

    /**
     * Keyed by identity, so two equal grids still get separate textures. A grid stays here until
     * the idle sweep or a level unload drops it.
     */
    private static final Map<PaintGrid, Entry> ENTRIES = new IdentityHashMap<>();

    /** Texture sizes already read, by texture. */
    private static final Map<ResourceLocation, int[]> SIZES = new HashMap<>();

    private static long ticks;
    /** Counter for fresh texture ids. */
    private static int next;
    /** Ids of released textures, reused before new ones are made. */
    private static final ArrayDeque<ResourceLocation> SPARE = new ArrayDeque<>();

    /**
     * The same as the full overload with no storm, so nothing is faded.
     */
    public static ResourceLocation of(PaintGrid grid, @Nullable Skin skin) {
        return of(grid, skin, null, true);
    }

    /**
     * The texture for a grid, masked by the skin and, where the storm is hidden,
     * faded by how much of it the storm covers.
     */
    public static ResourceLocation of(PaintGrid grid, @Nullable Skin skin, @Nullable GlowMap storm, boolean stormShown) {
        Entry entry = ENTRIES.get(grid);
        if (entry == null) {
            DynamicTexture texture = new DynamicTexture(grid.width(), grid.height(), true);
            // Released ids are reused, so the counter and the texture manager's map don't grow
            // with every grid ever seen.
            ResourceLocation id = SPARE.isEmpty()
                    ? ResourceLocation.fromNamespaceAndPath("berksheepmod", "paint/" + next++)
                    : SPARE.pop();
            entry = new Entry(id, texture);
            Minecraft.getInstance().getTextureManager().register(entry.id, texture);
            ENTRIES.put(grid, entry);
        }
        // -1 stands for "no storm" in the comparison with the recorded storm version.
        int stormVersion = storm == null ? -1 : storm.version();
        boolean hideStorm = storm != null && !stormShown;
        // Any change to the grid, the skin, the storm or whether it is shown rebuilds the whole
        // texture. Otherwise the upload is skipped entirely.
        if (entry.version != grid.version() || entry.skin != skin || entry.masked != (skin != null)
                || entry.storm != storm || entry.stormVersion != stormVersion || entry.stormShown != !hideStorm) {
            NativeImage pixels = entry.texture.getPixels();
            // Without CPU-side pixels nothing is written, yet the state below is still recorded,
            // so no retry happens until something changes.
            if (pixels != null) {
                int across = grid.width();
                int down = grid.height();
                for (int y = 0; y < down; y++) {
                    for (int x = 0; x < across; x++) {
                        // The mask works per grid cell: a cell shows when any skin pixel under it
                        // is solid.
                        boolean show = skin == null || skin.anySolidIn(x, y, across, down);
                        int argb = show ? grid.at(x, y) : 0;
                        if (hideStorm && argb != 0) {
                            // The storm is sampled by scaling the cell position. A 32-wide storm
                            // over a 64-wide grid reads storm column 10 for cell x 20.
                            int percent = storm.at(x * storm.width() / across, y * storm.height() / down);
                            if (percent > 0) {
                                // percent scales alpha down: 40 over alpha 200 leaves 200 * 60 /
                                // 100 = 120. Paint faded to zero alpha is written as 0, with no
                                // colour left in it.
                                int alpha = (argb >>> 24) * (100 - percent) / 100;
                                argb = alpha == 0 ? 0 : alpha << 24 | argb & 0xffffff;
                            }
                        }
                        pixels.setPixelRGBA(x, y, abgr(argb));
                    }
                }
                entry.texture.upload();
            }
            entry.version = grid.version();
            entry.skin = skin;
            entry.masked = skin != null;
            entry.storm = storm;
            entry.stormVersion = stormVersion;
            entry.stormShown = !hideStorm;
        }
        // Stamped on every lookup, rebuilt or not; the idle sweep compares against it.
        entry.used = ticks;
        return entry.id;
    }

    /** Swaps the red and blue bytes: ARGB to the ABGR NativeImage stores. */
    public static int abgr(int argb) {
        // Alpha and green stay put: 0x80112233 becomes 0x80332211.
        return argb & ~0xff00ff | (argb & 0xff) << 16 | argb >> 16 & 0xff;
    }

    /** The pixel size of a texture, or {@code null} when there is no texture to ask. */
    @Nullable
    public static int[] sizeOf(ResourceLocation skin) {
        // A failed lookup is not cached and is tried again on the next call.
        int[] known = SIZES.get(skin);
        if (known != null) return known;
        int[] size = fromResource(skin);
        if (size == null) size = fromTextureManager(skin);
        if (size != null) SIZES.put(skin, size);
        return size;
    }

    @Nullable
    private static int[] fromResource(ResourceLocation skin) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(skin);
             NativeImage image = NativeImage.read(in)) {
            return new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Nullable
    private static int[] fromTextureManager(ResourceLocation skin) {
        try {
            AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(skin, null);
            if (texture == null) return null;
            if (texture instanceof DynamicTexture dynamic) {
                NativeImage pixels = dynamic.getPixels();
                return pixels == null ? null : new int[]{pixels.getWidth(), pixels.getHeight()};
            }
            try (NativeImage pixels = download(texture)) {
                return pixels == null ? null : new int[]{pixels.getWidth(), pixels.getHeight()};
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Every 100 ticks, releases the textures nothing asked for in a while. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // ticks counts every client tick and is the clock that entry.used is stamped with.
        if (++ticks % 100L == 0L && !ENTRIES.isEmpty()) {
            Iterator<Entry> it = ENTRIES.values().iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                if (ticks - entry.used < IDLE_TICKS) continue;
                // Released before the id goes to SPARE, so a reuse registers into an empty slot.
                Minecraft.getInstance().getTextureManager().release(entry.id);
                SPARE.push(entry.id);
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // The event also fires for server-side levels. Those leave the client's textures alone.
        if (!event.getLevel().isClientSide()) return;
        for (Entry entry : ENTRIES.values()) {
            Minecraft.getInstance().getTextureManager().release(entry.id);
            SPARE.push(entry.id);
        }
        // Everything is dropped, idle or not, and both caches are cleared so the next level reads
        // skins afresh.
        ENTRIES.clear();
        SIZES.clear();
        SKINS.clear();
    }
}
