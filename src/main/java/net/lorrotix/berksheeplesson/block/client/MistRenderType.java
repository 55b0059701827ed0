/*
 * Defines a single render type, berksheepmod_mist, for drawing quads in the BLOCK vertex format.
 * It uses the translucent terrain shader, the mipped block atlas, the lightmap, translucent
 * blending and the translucent target. Because only colour is written and depth is left alone, one
 * mist surface never blocks another from drawing behind it. The class is never instantiated;
 * extending RenderType only lets the field reach the protected state shards.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Render state for the mist meshes: translucent blocks with the block atlas and
 * lightmap, writing colour but not depth.
 */
public final class MistRenderType extends RenderType {
    /**
     * The arguments in order are a 2^18-byte buffer size, no crumbling and sorting enabled.
     * createCompositeState(false) marks the type as not an outline.
     */
    public static final RenderType MIST = RenderType.create(
            "berksheepmod_mist",
            DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS,
            1 << 18,
            false,
            true,
            CompositeState.builder()
                    .setLightmapState(LIGHTMAP)
                    .setShaderState(RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false)
    );

    private MistRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int size,
            boolean crumbling, boolean sorted, Runnable setup, Runnable clear) {
        super(name, format, mode, size, crumbling, sorted, setup, clear);
    }
}
