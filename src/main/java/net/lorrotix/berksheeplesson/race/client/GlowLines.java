package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * The stroke a circuit is traced in.
 *
 * <p>Translucent lines with view-offset layering, no culling, colour-only writes and no depth test, so they stay visible
 * through the blocks in front of them.</p>
 */
public final class GlowLines extends RenderType {

    /** Lines thick enough to be found, not so thick they stop having a start and an end. */
    public static final RenderType TYPE = create(
            "berksheep_zone_lines",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            1536,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(3.0)))
                    .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(ITEM_ENTITY_TARGET)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .createCompositeState(false));

    /**
     * The arguments are handed to RenderType's constructor one for one. Private access keeps any
     * other class from making a GlowLines.
     */
    private GlowLines(String name, VertexFormat format, VertexFormat.Mode mode, int bytes, boolean crumbling,
                      boolean sorted, Runnable setup, Runnable clear) {
        // Never instantiated - the subclass only exists so TYPE can reach RenderType's protected create(..) and shards.
        super(name, format, mode, bytes, crumbling, sorted, setup, clear);
    }
}
