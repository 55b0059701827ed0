package net.lorrotix.berksheeplesson.paint.glow.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.glow.EntityGlow;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.paint.mask.client.MetalTextures;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;

/**
 * Glow and metal layers over the holder's body.
 *
 * <p>While an entity renders, the quads of its body pass are recorded as they pass
 * through to the real buffers. At {@link #finish finish} the recorded vertices are
 * drawn again with the metal texture and then with the emissive glow texture.
 */
public final class GlowRender {

    /**
     * Sentinel with no delegate, and so no source. It is compared by identity.
     */
    private static final Frame NONE = new Frame(null, null, null, null);
    /**
     * Every wrap pushes exactly one frame, NONE included, so each finish pops its own frame and
     * nested pairs unwind in order.
     */
    private static final Deque<Frame> FRAMES = new ArrayDeque<>();

    private GlowRender() {}

    /**
     * The sources to render through: the recording tee when the entity glows or
     * shines, untouched otherwise.
     */
    public static MultiBufferSource wrap(Entity entity, MultiBufferSource buffers) {
        Frame frame = NONE;
        try {
            // A failure here falls back to the plain sources instead of breaking the render.
            frame = open(entity, buffers);
        } catch (RuntimeException ignored) {
        }
        FRAMES.push(frame);
        // NONE hands back the caller's sources unchanged, so nothing is recorded.
        return frame == NONE ? buffers : frame.source;
    }

    /** Replay the copied pass. No-op when {@link #wrap} left the sources untouched. */
    public static void finish() {
        // An unmatched finish polls an empty stack, gets null and does nothing.
        Frame frame = FRAMES.poll();
        if (frame != null && frame != NONE) frame.replay();
    }

    private static Frame open(Entity entity, MultiBufferSource buffers) {
        GlowMap map = EntityGlow.of(entity);
        boolean shines = MetalTextures.shines(entity);
        // Neither glow nor metal: there is nothing to record.
        if (map == null && !shines) return NONE;
        EntityRenderer<? super Entity> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        ResourceLocation skin = renderer.getTextureLocation(entity);
        // Without a skin location, body quads cannot be recognised.
        if (skin == null) return NONE;
        ResourceLocation glow = map == null ? null
                : GlowTextures.of(map, skin, EntityPaint.of(entity));
        ResourceLocation metal = shines ? MetalTextures.of(entity, skin) : null;
        // Both textures can be unavailable this frame, for example while the skin cannot be read.
        if (glow == null && metal == null) return NONE;
        // The skin is kept as text because isSkin matches it against the texture parsed from a
        // render type's string form.
        return new Frame(buffers, skin.toString(), glow, metal);
    }

    private static final class Frame {
        final MultiBufferSource delegate;
        final String skin;
        final ResourceLocation glow;
        final ResourceLocation metal;
        final MultiBufferSource source;
        final Copy copy = new Copy();

        Frame(MultiBufferSource delegate, String skin,
                ResourceLocation glow, ResourceLocation metal) {
            this.delegate = delegate;
            this.skin = skin;
            this.glow = glow;
            this.metal = metal;
            this.source = delegate == null ? null : buffer -> {
                VertexConsumer real = delegate.getBuffer(buffer);
                // Only quad buffers of a body type on this skin are recorded. Every other buffer
                // passes straight through. Each recorder registers itself in the copy.
                return buffer.mode() == VertexFormat.Mode.QUADS && isSkin(buffer, skin)
                    ? new Recorder(real, copy) : real;
            };
        }

        void replay() {
            // Flush each recorder's last pending vertex.
            for (Recorder recorder : copy.recorders) recorder.commit();
            // No vertices were recorded, so no buffer is requested.
            if (copy.count == 0) return;
            // Metal first, then emissive.
            if (metal != null) draw(
                delegate.getBuffer(RenderType.entityTranslucent(metal, false)), false);
            if (glow != null) draw(
                delegate.getBuffer(RenderType.entityTranslucentEmissive(glow, false)), true);
        }

        private void draw(VertexConsumer out, boolean fullBright) {
            float[] floats = copy.floats;
            int[] overlays = copy.overlays;
            int[] light = copy.light;
            for (int v = 0; v < copy.count; v++) {
                // Float slots: 0-2 position, 3-5 colour, 6 alpha, 7-8 uv, 9-11 normal.
                int at = v * Copy.FLOATS;
                // colorFromFloat takes alpha first, so slot 6 comes before slots 3-5.
                out.addVertex(floats[at], floats[at + 1], floats[at + 2],
                    FastColor.ARGB32.colorFromFloat(
                        floats[at + 6], floats[at + 3], floats[at + 4], floats[at + 5]),
                    floats[at + 7], floats[at + 8], overlays[v],
                    // The emissive layer is drawn at full light; the rest keeps the recorded light.
                    fullBright ? LightTexture.FULL_BRIGHT : light[v],
                    floats[at + 9], floats[at + 10], floats[at + 11]);
            }
        }
    }

    /**
     * The recorded vertices of one pass in flat arrays: floats per vertex, plus the
     * overlay and lightmap per vertex. The arrays double when full.
     */
    private static final class Copy {

        /** Floats per vertex: x, y, z, r, g, b, a, u, v, nx, ny, nz. */
        static final int FLOATS = 12;

        /**
         * Room for 256 vertices to start. The three arrays stay index-aligned by vertex.
         */
        float[] floats = new float[256 * FLOATS];
        int[] overlays = new int[256];
        int[] light = new int[256];
        int count;
        final List<Recorder> recorders = new ArrayList<>();

        void add(float x, float y, float z, float r, float g, float b, float a,
                float u, float v, int overlay, int lightmap, float nx, float ny, float nz) {
            // All three grow together so vertex v stays valid in each. For example, 256 vertices
            // become 512, and floats grow from 3072 to 6144.
            if (count == overlays.length) {
                overlays = Arrays.copyOf(overlays, count * 2);
                light = Arrays.copyOf(light, count * 2);
                floats = Arrays.copyOf(floats, count * 2 * FLOATS);
            }
            light[count] = lightmap;
            int at = count * FLOATS;
            floats[at] = x;
            floats[at + 1] = y;
            floats[at + 2] = z;
            floats[at + 3] = r;
            floats[at + 4] = g;
            floats[at + 5] = b;
            floats[at + 6] = a;
            floats[at + 7] = u;
            floats[at + 8] = v;
            floats[at + 9] = nx;
            floats[at + 10] = ny;
            floats[at + 11] = nz;
            // The count advances only once every slot of the vertex is written.
            overlays[count++] = overlay;
        }
    }

    /**
     * Forwards every vertex to the real consumer and records a copy of it. Vertices
     * built element by element are committed when the next one starts or at replay.
     */
    private static final class Recorder implements VertexConsumer {
        private final VertexConsumer real;
        private final Copy copy;
        private boolean pending;
        private float x, y, z, u, v, nx, ny, nz;
        /**
         * Defaults for vertices built without setColor or setUv2: opaque white and this lightmap.
         */
        private float r = 1, g = 1, b = 1, a = 1;
        private int overlay, lightmap = LightTexture.FULL_BRIGHT;

        Recorder(VertexConsumer real, Copy copy) {
            this.real = real;
            this.copy = copy;
            copy.recorders.add(this);
        }

        void commit() {
            if (!pending) return;
            pending = false;
            copy.add(x, y, z, r, g, b, a, u, v, overlay, lightmap, nx, ny, nz);
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // A new vertex means the previous element-by-element one is complete, so it is
            // recorded first to keep the order.
            for (Recorder recorder : copy.recorders) recorder.commit();
            this.x = x;
            this.y = y;
            this.z = z;
            pending = true;
            real.addVertex(x, y, z);
            return this;
        }

        @Override
        public void addVertex(float x, float y, float z, int colour,
                float texU, float texV, int overlayUV, int lightmapUV,
                float normalX, float normalY, float normalZ) {
            // Flush any pending partial vertex so the copy keeps the emitted order.
            for (Recorder recorder : copy.recorders) recorder.commit();
            // Colour is ARGB. For example, 0x80FF0000 gives r 1, g 0, b 0, a about 0.502.
            copy.add(x, y, z,
                (colour >> 16 & 0xFF) / 255f, (colour >> 8 & 0xFF) / 255f,
                (colour & 0xFF) / 255f, (colour >>> 24 & 0xFF) / 255f,
                texU, texV, overlayUV, lightmapUV, normalX, normalY, normalZ);
            real.addVertex(x, y, z, colour, texU, texV, overlayUV, lightmapUV,
                normalX, normalY, normalZ);
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            r = red / 255f;
            g = green / 255f;
            b = blue / 255f;
            a = alpha / 255f;
            real.setColor(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float texU, float texV) {
            u = texU;
            v = texV;
            real.setUv(texU, texV);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int overlayU, int overlayV) {
            // Packed as U in the low 16 bits and V above. For example, (10, 3) gives 0x0003000A.
            overlay = overlayU & 0xFFFF | overlayV << 16;
            real.setUv1(overlayU, overlayV);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int lightU, int lightV) {
            // Same packing as the overlay, matching what the full addVertex receives.
            lightmap = lightU & 0xFFFF | lightV << 16;
            real.setUv2(lightU, lightV);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
            nx = normalX;
            ny = normalY;
            nz = normalZ;
            real.setNormal(normalX, normalY, normalZ);
            return this;
        }
    }

    /** A render type's texture and whether it is a whole-body entity pass (not eyes,
        glint, decal, shadow or outline). Computed once per type. */
    private record Kind(String texture, boolean body) {}

    /**
     * Keyed by identity: each render type instance is parsed once and kept for the life of the
     * class.
     */
    private static final Map<RenderType, Kind> KINDS = new IdentityHashMap<>();

    /** Marks the start of the texture inside a render type's string form. */
    private static final String TEXTURE = "texture[Optional[";

    private static boolean isSkin(RenderType buffer, String skin) {
        Kind k = KINDS.get(buffer);
        if (k == null) {
            String s = buffer.toString();
            // The type name runs from after "RenderType[" (11 characters) up to the first colon.
            int colon = s.indexOf(':');
            // A colon past index 11 means the name is non-empty. Otherwise the name is empty and
            // never counts as body.
            String name = s.startsWith("RenderType[") && colon > 11
                ? s.substring(11, colon) : "";
            String texture = "";
            int at = s.indexOf(TEXTURE);
            if (at >= 0) {
                int start = at + TEXTURE.length();
                // The texture text ends at "](". With no end found, the texture stays empty and
                // matches no skin.
                int end = s.indexOf("](", start);
                if (end > start) texture = s.substring(start, end);
            }
            // Body means an entity_ type that is not eyes, emissive, glint, decal, shadow or
            // outline. entity_no_outline still counts.
            boolean body = name.startsWith("entity_")
                && !name.contains("eyes") && !name.contains("emissive")
                && !name.contains("glint") && !name.contains("decal")
                && !name.contains("shadow")
                && (!name.contains("outline") || name.equals("entity_no_outline"));
            k = new Kind(texture, body);
            KINDS.put(buffer, k);
        }
        // Textures under berksheepmod:clear/ count as the body even when they differ from the
        // skin.
        return k.body && (k.texture.equals(skin)
            || k.texture.startsWith("berksheepmod:clear/"));
    }
}
