/*
 * Builds and caches one dynamic texture per entity that lays a metallic sheen over the entity's
 * skin. Each texel is the skin blended with paint, then darkened and lifted toward white inside a
 * diagonal shine band, with alpha set by the metal mask amount or by wax gloss on painted texels.
 * of is called per frame and recomposes only when the phase, mask, paint, wax flag or skin
 * changed, then stamps the entry with the current tick. Every 100 client ticks, entries idle for
 * IDLE_TICKS are freed and their ids pushed onto a spare stack for reuse. Unloading a client level
 * frees every entry.
 */
package net.lorrotix.berksheeplesson.paint.mask.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.paint.glow.client.GlowTextures;
import net.lorrotix.berksheeplesson.paint.mask.EntityMasks;
import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Metallic skins: per-entity dynamic textures built from the skin, the paint and the metal
 * mask, with a bright diagonal band whose position follows the camera's angle to the entity.
 * Textures unused for a while are released and their ids reused.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class MetalTextures {
    /** Number of steps the shine band's position is quantised into. */
    private static final int PHASES = 24;

    /** The most metal amount, out of 100, that wax gives fully painted texels. */
    private static final int WAX_GLOSS = 22;
    /**
     * Ticks without a call to of before an entry is released; the sweep checks only every 100
     * ticks, so a texture lives 200 to 299 ticks after its last use.
     */
    private static final int IDLE_TICKS = 200;

    /** Skin texels under this alpha stay transparent. */
    private static final int SOLID = 26;

    /**
     * Keyed by the entity's network id from Entity.getId.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();
    /**
     * Ids freed by release, reused last-in first-out before a new metal/N id is minted.
     */
    private static final ArrayDeque<ResourceLocation> SPARE = new ArrayDeque<>();

    /**
     * Client tick counter, advanced by onClientTick and copied into Entry.used.
     */
    private static long ticks;
    /**
     * Suffix for the next minted id; it only grows, so minted ids never repeat.
     */
    private static int next;

    /**
     * The cached texture plus the inputs it was last composed from; phase starts at -1, which
     * phaseOf never returns, so the first call always composes.
     */
    private static final class Entry {
        final ResourceLocation id;
        final DynamicTexture texture;

        int phase = -1;
        @Nullable
        GlowMap metal;
        int metalVersion = -1;
        @Nullable
        PaintGrid paint;
        int paintVersion = -1;
        boolean waxed;
        @Nullable
        ResourceLocation skin;

        /**
         * Value of ticks at the last call to of, read by the idle sweep.
         */
        long used;

        Entry(ResourceLocation id, DynamicTexture texture) {
            this.id = id;
            this.texture = texture;
        }
    }

    private MetalTextures() {
    }

    /**
     * True with a metal mask, or when the entity is waxed and has paint; wax without paint gives
     * nothing to shine.
     */
    public static boolean shines(Entity entity) {
        return EntityMasks.map(entity, MaskKind.METAL) != null
                || (EntityMasks.isWaxed(entity) && EntityPaint.of(entity) != null);
    }

    /** The metal texture for this frame, or {@code null} when it cannot be built. */
    @Nullable
    public static ResourceLocation of(Entity entity, ResourceLocation skin) {
        // Without readable skin pixels no texture is made and any cached entry is left as it is.
        NativeImage source = GlowTextures.skinPixels(skin);
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();

        Entry entry = ENTRIES.get(entity.getId());
        if (entry != null) {
            NativeImage pixels = entry.texture.getPixels();
            // A skin whose size changed cannot reuse the old texture, so the entry is released and
            // rebuilt below at the new size.
            if (pixels == null || pixels.getWidth() != w || pixels.getHeight() != h) {
                release(entry);
                ENTRIES.remove(entity.getId());
                entry = null;
            }
        }
        if (entry == null) {
            DynamicTexture texture = new DynamicTexture(w, h, true);
            // A new id is minted only when SPARE is empty, so the number of ids ever registered
            // never exceeds the peak number of live entries.
            ResourceLocation id = SPARE.isEmpty()
                    ? ResourceLocation.fromNamespaceAndPath("berksheepmod", "metal/" + next++)
                    : SPARE.pop();
            Minecraft.getInstance().getTextureManager().register(id, texture);
            entry = new Entry(id, texture);
            ENTRIES.put(entity.getId(), entry);
        }

        GlowMap metal = EntityMasks.map(entity, MaskKind.METAL);
        PaintGrid paint = EntityPaint.of(entity);
        boolean waxed = EntityMasks.isWaxed(entity);
        int phase = phaseOf(entity);
        int metalVersion = metal == null ? -1 : metal.version();
        int paintVersion = paint == null ? -1 : paint.version();
        // Identity checks on metal and paint catch a replaced map object; version checks catch
        // edits to the same object.
        if (entry.phase != phase
                || entry.metal != metal
                || entry.metalVersion != metalVersion
                || entry.paint != paint
                || entry.paintVersion != paintVersion
                || entry.waxed != waxed
                || !skin.equals(entry.skin)) {
            NativeImage pixels = entry.texture.getPixels();
            // With no pixel buffer nothing is uploaded and the cached fields are not updated, so
            // the next call tries again.
            if (pixels == null) {
                return null;
            }
            // Dividing by PHASES turns the step into a band offset in 0..1; step 6 gives 0.25.
            compose(pixels, source, metal, paint, waxed, phase / (float) PHASES);
            entry.texture.upload();
            entry.phase = phase;
            entry.metal = metal;
            entry.metalVersion = metalVersion;
            entry.paint = paint;
            entry.paintVersion = paintVersion;
            entry.waxed = waxed;
            entry.skin = skin;
        }
        // Stamped on every successful call, cache hits included, so an entity rendered at least
        // once every IDLE_TICKS ticks keeps its texture.
        entry.used = ticks;
        return entry.id;
    }

    /**
     * The camera's angle to the entity's facing, plus a slow drift over game time,
     * quantised to {@link #PHASES}.
     */
    private static int phaseOf(Entity entity) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Living entities face with their body rotation.
        float facing = entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
        // wrapDegrees maps the difference into -180..180, so angle runs from 0 to 1 and is 0.5
        // when the camera yaw equals the facing.
        float angle = Mth.wrapDegrees(camera.getYRot() - facing) / 360.0F + 0.5F;
        // One full drift every 200 game ticks.
        float drift = entity.level().getGameTime() % 200L / 200.0F;
        // A full turn of the camera sweeps the band one and a half times; angle 0.5 with drift 0.1
        // gives turn 0.85 and step floor(20.4) = 20.
        float turn = angle * 1.5F + drift;
        // turn can reach just under 2.5, so floorMod folds the step back into 0..PHASES-1.
        return Math.floorMod((int) Math.floor(turn * PHASES), PHASES);
    }

    private static void compose(NativeImage out, NativeImage skin, @Nullable GlowMap metal,
                                @Nullable PaintGrid paint, boolean waxed, float phase) {
        int w = skin.getWidth();
        int h = skin.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = skin.getPixelRGBA(x, y);
                // Alpha is the top byte; texels below SOLID are cleared so the overlay leaves
                // transparent skin alone.
                if ((pixel >>> 24) < SOLID) {
                    out.setPixelRGBA(x, y, 0);
                    continue;
                }
                // NativeImage pixels hold red in the low byte and blue in bits 16 to 23, while
                // paint cells are read as 0xAARRGGBB.
                int r = pixel & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = (pixel >> 16) & 0xFF;

                float painted = 0.0F;
                if (paint != null) {
                    // Texel coordinates scale to the paint grid by integer division, so a 64-wide
                    // skin over a 16-wide grid reads cell x/4.
                    int cell = paint.at(x * paint.width() / w, y * paint.height() / h);
                    // Blend the paint over the skin by the paint's alpha.
                    float a = (cell >>> 24) / 255.0F;
                    if (a > 0.0F) {
                        r = Math.round((cell >> 16 & 0xFF) * a + r * (1 - a));
                        g = Math.round((cell >> 8 & 0xFF) * a + g * (1 - a));
                        b = Math.round((cell & 0xFF) * a + b * (1 - a));
                        painted = a;
                    }
                }

                // The metal amount, on a 0..100 scale, is sampled with the same integer scaling.
                int amount = metal == null ? 0 : metal.at(x * metal.width() / w, y * metal.height() / h);
                if (waxed) {
                    // Wax gives painted texels up to WAX_GLOSS, scaled by the paint's alpha.
                    amount = Math.max(amount, Math.round(WAX_GLOSS * painted));
                }
                // Texels with no metal and no wax gloss are cleared to fully transparent.
                if (amount <= 0) {
                    out.setPixelRGBA(x, y, 0);
                    continue;
                }

                // A triangle wave of the distance from a moving diagonal line: 1.0 on the
                // line, 0.0 nine hundredths away.
                float t = (x / (float) w + y / (float) h) * 1.5F - phase;
                // Keeping only the fraction repeats the band across the texture; a fraction of
                // 0.545 gives shine 1 - 0.045/0.09 = 0.5.
                t -= (float) Math.floor(t);
                float shine = Math.max(0.0F, 1.0F - Math.abs(t - 0.5F) / 0.09F);

                // Darken the colour, then lift it toward white inside the band.
                float dark = 0.82F;
                float lift = 0.75F * shine;
                // A channel of 200 becomes 164 with shine 0, and round(164 + 91 * 0.75) = 232 at
                // the band centre.
                r = Math.round(r * dark + (255 - r * dark) * lift);
                g = Math.round(g * dark + (255 - g * dark) * lift);
                b = Math.round(b * dark + (255 - b * dark) * lift);

                // Amount 100 gives alpha 89 outside the band and 255 at its centre.
                int alpha = Math.round(amount * 255 / 100.0F * (0.35F + 0.65F * shine));
                // Packed in the same byte order it was read, blue high and red low.
                out.setPixelRGBA(x, y, (alpha << 24) | (b << 16) | (g << 8) | r);
            }
        }
    }

    private static void release(Entry entry) {
        // The id goes to SPARE once its texture is released, so of can register a new texture
        // under it.
        Minecraft.getInstance().getTextureManager().release(entry.id);
        SPARE.push(entry.id);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // ticks advances on every client tick, even when ENTRIES is empty; the sweep itself runs
        // once per 100 ticks.
        if (++ticks % 100 != 0 || ENTRIES.isEmpty()) {
            return;
        }
        Iterator<Entry> it = ENTRIES.values().iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (ticks - entry.used >= IDLE_TICKS) {
                release(entry);
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Server level unloads are ignored; on a client unload every texture is released and the
        // cache emptied, while the freed ids wait in SPARE.
        if (!event.getLevel().isClientSide()) {
            return;
        }
        for (Entry entry : ENTRIES.values()) {
            release(entry);
        }
        ENTRIES.clear();
    }
}
