package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A model that can draw paint over its own surfaces.
 */
public interface PaintableModel {
    /**
     * Draws the model's paint.
     */
    void renderPaint(PoseStack pose,
                     VertexConsumer buffer, int light, int overlay);
}
