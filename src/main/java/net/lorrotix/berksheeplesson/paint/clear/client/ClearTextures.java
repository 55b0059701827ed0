package net.lorrotix.berksheeplesson.paint.clear.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.clear.ClearMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.lwjgl.opengl.GL11;

/**
 * The faded copy of every skin a clear map has touched.
 *
 * <p>One dynamic texture per map, rewritten whole when the map or the skin changes.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ClearTextures {

    /**
     * An entry unused for this many ticks is released. The sweep runs every 100 ticks, so an idle
     * entry goes 200 to 299 ticks after its last use.
     */
    private static final int IDLE_TICKS = 200;
    /** How long a skin that could not be read is left alone before it is tried again, in ticks. */
    private static final int RETRY_TICKS = 100;

    /**
     * One faded texture per clear map. A new entry has no skin, so its first use always rewrites
     * the pixels.
     */
    private static final class Entry {

        final ResourceLocation id;
        final DynamicTexture texture;
        int version = -1;
        /** The skin the texture was last built from. */
        @Nullable
        ResourceLocation skin;
        long used;

        Entry(ResourceLocation id, DynamicTexture texture) {
            this.id = id;
            this.texture = texture;
        }
    }

    /**
     * Keyed by identity: two equal maps that are different objects each get their own texture.
     */
    private static final Map<ClearMap, Entry> ENTRIES = new IdentityHashMap<>();
    /** Decoded skin pixels by location. */
    private static final Map<ResourceLocation, NativeImage> SKINS = new HashMap<>();
    /** Skins that could not be read, with the tick of the last attempt. */
    private static final Map<ResourceLocation, Long> FAILED = new HashMap<>();
    /** Names are reused so the texture manager's id map does not grow with every map ever drawn. */
    private static final ArrayDeque<ResourceLocation> SPARE = new ArrayDeque<>();

    private static long ticks;
    /**
     * Counter for new texture names. It only advances when no released name is waiting in SPARE.
     */
    private static int next;

    private ClearTextures() {
    }

    /** The faded skin for this map, or null when there is nothing to draw. */
    @Nullable
    public static ResourceLocation of(ClearMap map, ResourceLocation skin) {
        NativeImage source = skinPixels(skin);
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();

        Entry entry = ENTRIES.get(map);
        if (entry != null) {
            // A skin of another size needs a texture of that size.
            NativeImage pixels = entry.texture.getPixels();
            if (pixels == null || pixels.getWidth() != w || pixels.getHeight() != h) {
                release(entry);
                ENTRIES.remove(map);
                entry = null;
            }
        }
        if (entry == null) {
            DynamicTexture texture = new DynamicTexture(w, h, true);
            // Released names are reused before a new one is minted.
            ResourceLocation id = SPARE.isEmpty()
                    ? ResourceLocation.fromNamespaceAndPath("berksheepmod", "clear/" + next++) : SPARE.pop();
            Minecraft.getInstance().getTextureManager().register(id, texture);
            entry = new Entry(id, texture);
            ENTRIES.put(map, entry);
        }

        // Pixels are rewritten only when the map's version or the skin differs from the last
        // build.
        if (entry.version != map.version() || !skin.equals(entry.skin)) {
            NativeImage pixels = entry.texture.getPixels();
            if (pixels == null) {
                // The entry is kept, so a later call can try again.
                return null;
            }
            // Every texel keeps its colour; its alpha is scaled by its cell's percentage.
            int across = map.width();
            int down = map.height();
            for (int y = 0; y < h; y++) {
                // A texel maps to a cell by proportion, e.g. skin 64 wide and map 16 across: x 37
                // gives cell 37*16/64 = 9.
                int cellY = y * down / h;
                for (int x = 0; x < w; x++) {
                    int pixel = source.getPixelRGBA(x, y);
                    int percent = map.at(x * across / w, cellY);
                    // Alpha 200 at 25% gives round(50.0) = 50. At 100% or more the skin's alpha is
                    // kept as it is.
                    int alpha = percent >= 100 ? pixel >>> 24
                            : Math.round((pixel >>> 24) * percent / 100f);
                    pixels.setPixelRGBA(x, y, (alpha << 24) | (pixel & 0xFFFFFF));
                }
            }
            entry.texture.upload();
            entry.version = map.version();
            entry.skin = skin;
        }
        // Marks the entry as used, so the idle sweep keeps it.
        entry.used = ticks;
        return entry.id;
    }

    /** The skin's pixels, cached; a skin that failed to read is retried only after RETRY_TICKS. */
    @Nullable
    private static NativeImage skinPixels(ResourceLocation skin) {
        NativeImage known = SKINS.get(skin);
        if (known != null) {
            return known;
        }
        Long failed = FAILED.get(skin);
        // A skin that failed at tick 40 is next tried at tick 140.
        if (failed != null && ticks - failed < RETRY_TICKS) {
            return null;
        }
        NativeImage read = readSkin(skin);
        if (read == null) {
            // This runs every frame, so a skin that cannot be read is not tried again at once.
            FAILED.put(skin, ticks);
            return null;
        }
        FAILED.remove(skin);
        SKINS.put(skin, read);
        return read;
    }

    @Nullable
    private static NativeImage readSkin(ResourceLocation skin) {
        Minecraft mc = Minecraft.getInstance();
        // The resource itself first; failing that, whatever texture is registered under the name.
        try {
            // Opening a missing resource throws, which falls through to the texture manager.
            try (InputStream in = mc.getResourceManager().open(skin)) {
                return NativeImage.read(in);
            }
        } catch (IOException | RuntimeException oddTexture) {
            try {
                AbstractTexture texture = mc.getTextureManager().getTexture(skin, null);
                if (texture == null) {
                    return null;
                }
                if (texture instanceof DynamicTexture dynamic) {
                    NativeImage pixels = dynamic.getPixels();
                    if (pixels == null) {
                        return null;
                    }
                    // A copy, so closing the cached skins on unload never closes the pixels
                    // another texture still holds.
                    NativeImage copy = new NativeImage(pixels.getWidth(), pixels.getHeight(), false);
                    copy.copyFrom(pixels);
                    return copy;
                }
                return download(texture);
            } catch (RuntimeException bad) {
                return null;
            }
        }
    }

    @Nullable
    private static NativeImage download(AbstractTexture texture) {
        // Texture state can only be read on the render thread; elsewhere the skin counts as
        // unreadable.
        if (!RenderSystem.isOnRenderThread()) {
            return null;
        }
        // The current binding is saved and put back in finally, so other drawing keeps its
        // texture.
        int previous = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            texture.bind();
            int width = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int height = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            // A size of zero means the texture has no image to read.
            if (width <= 0 || height <= 0) {
                return null;
            }
            NativeImage image = new NativeImage(width, height, false);
            image.downloadTexture(0, false);
            return image;
        } finally {
            GlStateManager._bindTexture(previous);
        }
    }

    /**
     * The name is released from the texture manager and queued for reuse by the next new entry.
     */
    private static void release(Entry entry) {
        Minecraft.getInstance().getTextureManager().release(entry.id);
        SPARE.push(entry.id);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Ticks are counted every tick, but idle entries are only swept every 100.
        if (++ticks % 100 != 0 || ENTRIES.isEmpty()) {
            return;
        }
        Iterator<Entry> it = ENTRIES.values().iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (ticks - entry.used < IDLE_TICKS) {
                continue;
            }
            release(entry);
            it.remove();
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        // On leaving a client level every texture is released and every cached skin closed.
        // Failures are forgotten, so skins are tried afresh in the next level.
        for (Entry entry : ENTRIES.values()) {
            release(entry);
        }
        ENTRIES.clear();
        for (NativeImage image : SKINS.values()) {
            image.close();
        }
        SKINS.clear();
        FAILED.clear();
    }
}
