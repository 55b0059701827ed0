package net.lorrotix.berksheeplesson.paint.clear.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.lorrotix.berksheeplesson.paint.clear.ClearMap;
import net.lorrotix.berksheeplesson.paint.clear.EntityClear;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Draws an entity with clear spots by sending the passes that use its skin to a translucent
 * render type bound to a faded copy of that skin.
 */
public final class ClearRender {

    private ClearRender() {
    }

    /**
     * Returns {@code buffers} wrapped for this entity, or unchanged if it has no clear map, its
     * skin cannot be found or no faded copy is available. Buffers that are already wrapped are
     * returned as they are.
     */
    public static MultiBufferSource wrap(Entity entity, MultiBufferSource buffers) {
        // A source that is already wrapped goes back as it is. Wrapping it again would stack a
        // second redirect on the same passes.
        if (buffers instanceof SeeThrough) {
            return buffers;
        }
        ClearMap map = EntityClear.of(entity);
        if (map == null) {
            return buffers;
        }
        ResourceLocation skin;
        try {
            EntityRenderer<? super Entity> renderer = Minecraft.getInstance().getEntityRenderDispatcher()
                    .getRenderer(entity);
            skin = renderer.getTextureLocation(entity);
        } catch (RuntimeException odd) {
            return buffers;
        }
        if (skin == null) {
            return buffers;
        }
        ResourceLocation clear = ClearTextures.of(map, skin);
        return clear == null ? buffers : new SeeThrough(buffers, skin.toString(), clear);
    }

    /**
     * Redirects the quad passes that draw this skin onto a translucent buffer bound to the faded
     * copy. Every other pass goes to the delegate unchanged.
     */
    private static final class SeeThrough implements MultiBufferSource {

        private final MultiBufferSource delegate;
        private final String skin;
        private final ResourceLocation clear;

        SeeThrough(MultiBufferSource delegate, String skin, ResourceLocation clear) {
            this.delegate = delegate;
            this.skin = skin;
            this.clear = clear;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Only quad passes are redirected. Lines and other modes always reach the delegate
            // unchanged.
            if (type.mode() != VertexFormat.Mode.QUADS) {
                return delegate.getBuffer(type);
            }
            Kind kind = kindOf(type);
            // Texture locations are compared by their string form, since the texture is only known
            // as text parsed from the render type.
            if (!kind.replaceable || !kind.texture.equals(skin)) {
                return delegate.getBuffer(type);
            }
            // The translucent replacement follows the original type's face culling, so culled
            // models stay culled.
            return delegate.getBuffer(kind.culled ? RenderType.entityTranslucentCull(clear)
                    : RenderType.entityTranslucent(clear));
        }
    }

    private record Kind(String texture, boolean replaceable, boolean culled) {
    }

    /**
     * Keyed by instance, so each render type object has its text parsed only once; the map keeps
     * every instance it has seen.
     */
    private static final Map<RenderType, Kind> KINDS = new IdentityHashMap<>();

    /**
     * The render type's name and texture are read from its {@code toString}, which names the
     * type and its texture.
     */
    private static final String TEXTURE = "texture[Optional[";

    private static Kind kindOf(RenderType type) {
        Kind known = KINDS.get(type);
        if (known != null) {
            return known;
        }
        String text = type.toString();
        int colon = text.indexOf(':');
        // "RenderType[" is 11 characters, so "RenderType[entity_cutout:..." gives "entity_cutout".
        // A colon at 11 or earlier gives no name.
        String name = text.startsWith("RenderType[") && colon > 11 ? text.substring(11, colon) : "";
        String texture = "";
        int at = text.indexOf(TEXTURE);
        if (at >= 0) {
            int start = at + TEXTURE.length();
            // The texture runs up to the next "](" after the marker, so
            // "texture[Optional[ns:path](..." gives "ns:path".
            int end = text.indexOf("](", start);
            if (end > start) {
                texture = text.substring(start, end);
            }
        }
        // Only entity types are redirected, and eyes, emissive, glint, decal, shadow and outline
        // passes are left alone. The one outline exception is entity_no_outline.
        boolean replaceable = name.startsWith("entity_") && !name.contains("eyes") && !name.contains("emissive")
                && !name.contains("glint") && !name.contains("decal") && !name.contains("shadow")
                && (!name.contains("outline") || name.equals("entity_no_outline"));
        // Besides every no_cull type, entity_translucent and entity_no_outline are treated as
        // drawn without culling.
        boolean culled = !name.contains("no_cull") && !name.equals("entity_translucent")
                && !name.equals("entity_no_outline");
        Kind kind = new Kind(texture, replaceable, culled);
        KINDS.put(type, kind);
        return kind;
    }
}
