package net.lorrotix.berksheeplesson.paint.glow.client;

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

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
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
 * Composes, per client, the texture the {@link GlowRender glow layer} samples: the
 * holder's skin, tinted by its paint, with its alpha scaled by the {@link GlowMap map}.
 *
 * <p>Textures are cached per map, evicted after going unused for a while, and their
 * ids are reused for later textures.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class GlowTextures {

    /** Ticks a texture may go unused before it is evicted. */
    private static final int IDLE_TICKS = 200;

    /** Ticks between eviction sweeps, also the backoff before retrying a skin that
        failed to read. */
    private static final int RETRY_TICKS = 100;

    /** The minimum skin alpha for a texel to glow. */
    private static final int SOLID = 26;

    /**
     * Identity keys: each GlowMap instance owns its texture, even when two maps are equal.
     */
    private static final Map<GlowMap, Entry> ENTRIES = new IdentityHashMap<>();
    private static final Map<ResourceLocation, NativeImage> SKINS = new HashMap<>();
    /**
     * Tick of the last failed read per skin, used for the retry backoff.
     */
    private static final Map<ResourceLocation, Long> FAILED = new HashMap<>();
    /**
     * Ids of released textures, reused before a new number is minted.
     */
    private static final ArrayDeque<ResourceLocation> SPARE = new ArrayDeque<>();
    private static long ticks;
    private static int next;

    private GlowTextures() {}

    private static final class Entry {
        final ResourceLocation id;
        final DynamicTexture texture;
        int version = -1;
        @Nullable ResourceLocation skin;
        @Nullable PaintGrid paint;
        /** The paint's version at compose time, -1 without one. */
        int paintVersion = -1;
        long used;

        Entry(ResourceLocation id, DynamicTexture texture) {
            this.id = id;
            this.texture = texture;
        }
    }

    /**
     * The composed texture for {@code map} over {@code skin}, recomposing when the
     * map's version, the skin, or its paint has changed since last use.
     * Null while the skin cannot be read this frame.
     */
    public static @Nullable ResourceLocation of(
            GlowMap map, ResourceLocation skin, @Nullable PaintGrid paint) {
        NativeImage source = skinPixels(skin);
        if (source == null) return null;
        int w = source.getWidth(), h = source.getHeight();
        Entry entry = ENTRIES.get(map);
        if (entry != null) {
            NativeImage mine = entry.texture.getPixels();
            // Pixels missing, or the skin changed size: the texture is rebuilt, since compose
            // writes one texel per skin texel.
            if (mine == null || mine.getWidth() != w || mine.getHeight() != h) {
                release(entry);
                ENTRIES.remove(map);
                entry = null;
            }
        }
        if (entry == null) {
            DynamicTexture texture = new DynamicTexture(w, h, true);
            // A reused id is registered again with the new texture.
            ResourceLocation id = SPARE.isEmpty()
                ? ResourceLocation.fromNamespaceAndPath("berksheepmod", "glow/" + next++)
                : SPARE.pop();
            Minecraft.getInstance().getTextureManager().register(id, texture);
            entry = new Entry(id, texture);
            ENTRIES.put(map, entry);
        }
        int paintVersion = paint == null ? -1 : paint.version();
        // Paint is compared by identity and by version. -1 stands for no paint, so adding or
        // removing paint forces a recompose.
        if (entry.version != map.version() || !skin.equals(entry.skin)
                || entry.paint != paint || entry.paintVersion != paintVersion) {
            // Compose into the entry's own pixels.
            NativeImage pixels = entry.texture.getPixels();
            if (pixels == null) return null;
            compose(pixels, source, map, paint);
            // Upload after composing so the GPU copy matches the new pixels.
            entry.texture.upload();
            entry.version = map.version();
            entry.skin = skin;
            entry.paint = paint;
            entry.paintVersion = paintVersion;
        }
        // Stamped on every use, so only maps unused since a sweep can age out.
        entry.used = ticks;
        return entry.id;
    }

    /** The skin with its alpha scaled by the map, where the glow is positive and the
        skin is at least {@code SOLID} opaque; every other texel is cleared. Where the
        paint has any alpha, its colour blends over the skin's by that alpha and its
        alpha raises the base. */
    private static void compose(
            NativeImage out, NativeImage skin, GlowMap map, @Nullable PaintGrid paint) {
        int w = skin.getWidth(), h = skin.getHeight();
        for (int y = 0; y < h; y++) {
            // Nearest-neighbour scaling. For example, with skin height 64 and map height 16, row
            // 37 reads map row 37*16/64 = 9.
            int glowRow = y * map.height() / h;
            int paintRow = paint == null ? 0 : y * paint.height() / h;
            for (int x = 0; x < w; x++) {
                int glow = map.at(x * map.width() / w, glowRow);
                int argb = skin.getPixelRGBA(x, y);
                int skinAlpha = argb >>> 24;
                // No glow, or a skin texel below SOLID alpha, gives a fully cleared texel.
                if (glow <= 0 || skinAlpha < SOLID) {
                    out.setPixelRGBA(x, y, 0);
                    continue;
                }
                // These pixels hold red in the low byte and blue in bits 16-23.
                int r = argb & 0xFF, g = argb >> 8 & 0xFF, b = argb >> 16 & 0xFF;
                int base = skinAlpha;
                if (paint != null) {
                    int cell = paint.at(x * paint.width() / w, paintRow);
                    float a = (cell >>> 24) / 255f;
                    if (a > 0f) {
                        // For example, paint red 255 at alpha 128 (a about 0.502) over skin red 0
                        // gives 128.
                        r = Math.round((cell >> 16 & 0xFF) * a + r * (1f - a));
                        g = Math.round((cell >> 8 & 0xFF) * a + g * (1f - a));
                        b = Math.round((cell & 0xFF) * a + b * (1f - a));
                        base = Math.max(base, cell >>> 24);
                    }
                }
                // Glow acts as a percentage. For example, base 200 at glow 50 gives alpha 100.
                int alpha = Math.round(base * glow / 100f);
                out.setPixelRGBA(x, y, alpha << 24 | b << 16 | g << 8 | r);
            }
        }
    }

    /**
     * The pixels of {@code skin}, cached until the client level unloads. The resource
     * is read first; otherwise the loaded texture's pixels are copied, or downloaded
     * from the GPU. A failed read is retried after {@link #RETRY_TICKS}.
     */
    public static @Nullable NativeImage skinPixels(ResourceLocation skin) {
        NativeImage known = SKINS.get(skin);
        if (known != null) return known;
        // After a recent failure, skip the read until the backoff elapses.
        Long failedAt = FAILED.get(skin);
        // Within RETRY_TICKS of a failure, the read is skipped and null is returned.
        if (failedAt != null && ticks - failedAt < RETRY_TICKS) return null;
        NativeImage read = readSkin(skin);
        if (read == null) {
            // Stamp the failure so the next attempt waits out the backoff.
            FAILED.put(skin, ticks);
            return null;
        }
        FAILED.remove(skin);
        SKINS.put(skin, read);
        return read;
    }

    private static @Nullable NativeImage readSkin(ResourceLocation skin) {
        Minecraft mc = Minecraft.getInstance();
        try (InputStream in = mc.getResourceManager().open(skin)) {
            return NativeImage.read(in);
        } catch (IOException | RuntimeException ignored) {
            // Not a plain resource: fall through to the loaded texture.
        }
        try {
            AbstractTexture texture = mc.getTextureManager().getTexture(skin, null);
            if (texture == null) return null;
            if (texture instanceof DynamicTexture dynamic) {
                NativeImage pixels = dynamic.getPixels();
                if (pixels == null) return null;
                // The cache closes its images on unload, so it keeps a copy rather than the live
                // texture's own pixels.
                NativeImage copy = new NativeImage(
                    pixels.getWidth(), pixels.getHeight(), false);
                copy.copyFrom(pixels);
                return copy;
            }
            return download(texture);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static @Nullable NativeImage download(AbstractTexture texture) {
        // The download rewrites the bound texture, so it only runs on the render thread.
        if (!RenderSystem.isOnRenderThread()) return null;
        // The current binding is restored in finally, whatever the download does.
        int previous = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            texture.bind();
            int w = GlStateManager._getTexLevelParameter(
                GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GlStateManager._getTexLevelParameter(
                GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            // A zero or negative size means no usable level 0.
            if (w <= 0 || h <= 0) return null;
            NativeImage image = new NativeImage(w, h, false);
            image.downloadTexture(0, false);
            return image;
        } finally {
            GlStateManager._bindTexture(previous);
        }
    }

    private static void release(Entry entry) {
        Minecraft.getInstance().getTextureManager().release(entry.id);
        // The released id goes to SPARE, so a later entry registers under it again.
        SPARE.push(entry.id);
    }

    /** Evicts textures whose map has not been used for {@link #IDLE_TICKS}, checked
        every {@link #RETRY_TICKS} ticks. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Sweeps run every RETRY_TICKS. For example, an entry last used at tick 150 survives the
        // sweep at 300 (150 < 200) and is evicted at 400.
        if (++ticks % RETRY_TICKS != 0 || ENTRIES.isEmpty()) return;
        Iterator<Entry> walk = ENTRIES.values().iterator();
        while (walk.hasNext()) {
            Entry entry = walk.next();
            if (ticks - entry.used < IDLE_TICKS) continue;
            release(entry);
            walk.remove();
        }
    }

    /** Releases every texture and cached skin when a client level unloads. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Server-side level unloads leave the client caches alone.
        if (!event.getLevel().isClientSide()) return;
        // SPARE keeps the released ids, and next is not reset, so ids never collide with live
        // ones.
        for (Entry entry : ENTRIES.values()) release(entry);
        ENTRIES.clear();
        // Cached skins are owned here, including the copies, so they are closed before being
        // dropped.
        for (NativeImage skin : SKINS.values()) skin.close();
        SKINS.clear();
        FAILED.clear();
    }
}
