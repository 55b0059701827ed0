/*
 * An AzureLib render layer that adds this mod's per-creature work to each model draw. Before
 * rendering, a held creature's animation clock is stopped. During bone rendering, each bone's
 * pivot and pose are recorded for seats. After the model, the creature is either drawn once more
 * for a paint pick, or it gets its seats and then a painted overlay. Each extra draw is a full
 * second pass through the pipeline's reRender with the render type swapped for another. drawAgain
 * puts the context's render type and vertex consumer back afterwards, so later layers see them as
 * they were.
 */
package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import javax.annotation.Nullable;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.lorrotix.berksheeplesson.carry.client.BoneSeats;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.mask.EntityMasks;
import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.lorrotix.berksheeplesson.paint.mask.client.StormView;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class AzPaintLayer<T> implements AzRenderLayer<UUID, T> {
    public void preRender(AzRendererPipelineContext<UUID, T> context) {
        // A held creature's animation clock is stopped before it is drawn.
        Entity entity = this.subject(context);
        if (entity != null && ClientHold.isHeld(entity.getId())) {
            ClientHold.stopClock(entity);
        }
    }

    public void renderForBone(AzRendererPipelineContext<UUID, T> context, AzBone bone) {
        // Called by the pipeline for each bone. It hands the bone's name, its pivot and the pose
        // stack as it stands at that bone to BoneSeats; the subject may be null here.
        BoneSeats.capture(this.subject(context), bone.getName(), bone.getPivotX(), bone.getPivotY(), bone.getPivotZ(), context.poseStack());
    }

    /**
     * Subjects that are not living entities get nothing from this method. Invisible creatures
     * still get their seats but no paint, and a creature with no paint grid gets no overlay.
     */
    public void render(AzRendererPipelineContext<UUID, T> context) {
        Entity entity = this.subject(context);
        if (entity instanceof LivingEntity living) {
            if (PaintPick.isPicking(living)) {
                // While picking, the creature is drawn once more in its own render type for the capture.
                if (PaintPick.beginAnimalCapture()) {
                    try {
                        // The capture uses the creature's own render type, and endAnimalCapture
                        // sits in finally so a failing redraw still ends the capture.
                        this.drawAgain(context, context.renderType());
                    } finally {
                        PaintPick.endAnimalCapture();
                    }
                }
                // Returning here skips seats and paint for the picked creature this frame.
                return;
            } else if (BoneSeats.draw(living, context.poseStack(), context.multiBufferSource(), context.partialTick())) {
                // Seats were drawn into the buffers, so the consumer is fetched again.
                context.setVertexConsumer(context.multiBufferSource().getBuffer(context.renderType()));
            }
            if (!living.isInvisible()) {
                PaintGrid grid = EntityPaint.of(living);
                if (grid != null) {
                    // The overlay texture is built from the grid, the skin taken from the pipeline
                    // config (null when that lookup throws), the storm mask and whether the storm
                    // is shown.
                    this.drawAgain(context, RenderType.entityTranslucent(PaintTextures.of(grid, PaintTextures.skinOf(this.skinOf(context)), EntityMasks.map(living, MaskKind.STORM), StormView.shown(living))));
                }
            }
        }
    }

    /** The skin from the same config AzureLib renders with, or null if it cannot be had. */
    @Nullable
    private ResourceLocation skinOf(AzRendererPipelineContext<UUID, T> context) {
        try {
            return context.rendererPipeline().config().textureLocation(context.animatable());
        } catch (RuntimeException wherever) {
            return null;
        }
    }

    /** The animatable when it is an entity, otherwise the pipeline's current entity. */
    @Nullable
    private Entity subject(AzRendererPipelineContext<UUID, T> context) {
        Object animatable = context.animatable();
        if (animatable instanceof Entity entity) {
            return entity;
        }
        // Used when the animatable is not itself an entity; the result can be null.
        return context.currentEntity();
    }

    /**
     * Saves the current render type and consumer and restores them in finally, so an exception
     * from reRender or drawExtras cannot leave later layers writing into the overlay's type.
     */
    private void drawAgain(AzRendererPipelineContext<UUID, T> context, RenderType type) {
        RenderType was = context.renderType();
        VertexConsumer buffer = context.vertexConsumer();
        try {
            context.setRenderType(type);
            // A new consumer is fetched for the new type, because the one in the context belongs
            // to the type being replaced.
            context.setVertexConsumer(context.multiBufferSource().getBuffer(type));
            context.rendererPipeline().reRender(context);
            // Extra surfaces go into the same render type.
            PaintSurfaces.drawExtras(context, context.multiBufferSource().getBuffer(type));
        } finally {
            context.setRenderType(was);
            context.setVertexConsumer(buffer);
        }
    }
}
