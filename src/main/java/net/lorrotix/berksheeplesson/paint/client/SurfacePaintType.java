package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * A translucent entity type that draws the paint grid over the painted area.
 */
public final class SurfacePaintType extends RenderType {

    /**
     * Never constructed. Extending RenderType only gives access to its protected shards and to
     * create.
     */
    private SurfacePaintType(String name, VertexFormat format, VertexFormat.Mode mode,
                             int buffer, boolean crumbling, boolean depthSort,
                             Runnable setup, Runnable clear) {
        super(name, format, mode, buffer, crumbling, depthSort, setup, clear);
    }

    /**
     * Memoized so each texture gets a single RenderType, built on first request and never dropped.
     */
    private static final Function<ResourceLocation, RenderType> PAINT = Util.memoize(texture -> {
        // View-space Z offset so the paint doesn't lose a depth tie to the surface
        // it is drawn over.
        CompositeState state = CompositeState.builder()
                .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                .createCompositeState(true);
        // Depth sorting is on so overlapping translucent paint is drawn back to front.
        return create("berksheepmod_surface_paint",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                256, true, true, state);
    });

    /** The draw type for a paint texture, memoized per texture. */
    public static RenderType paint(ResourceLocation texture) {
        return PAINT.apply(texture);
    }
}
