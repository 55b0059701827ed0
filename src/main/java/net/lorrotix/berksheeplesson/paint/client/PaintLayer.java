/*
 * Draws a creature's paint as a translucent second pass over its body model. Each frame, render
 * either hands the model to PaintPick while picking is under way, or builds a texture from the
 * creature's paint grid, skin, storm mask and storm view. It then calls draw, which hides the
 * equipment parts for the pass and always puts them back afterwards. Nothing is drawn for an
 * invisible creature or one with no paint.
 */
package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.mask.EntityMasks;
import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.lorrotix.berksheeplesson.paint.mask.client.StormView;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.LivingEntity;

/**
 * The paint wrap, drawn translucent over the body of a painted creature.
 */
public class PaintLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M>
{
    public PaintLayer(RenderLayerParent<T, M> parent)
    {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch)
    {
        // While PaintPick reports this entity as being picked, the parent model and pose go to
        // captureAnimal and no paint is drawn this frame.
        if (PaintPick.isPicking(entity))
        {
            PaintPick.captureAnimal(getParentModel(), pose);
            return;
        }

        // An invisible body wears nothing
        if (entity.isInvisible()) return;

        // A creature with no paint grid gets no wrap pass at all.
        PaintGrid grid = EntityPaint.of(entity);
        if (grid == null) return;

        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(PaintTextures.of(
                grid,
                PaintTextures.skinOf(getTextureLocation(entity)),
                EntityMasks.map(entity, MaskKind.STORM),
                StormView.shown(entity)
        )));

        // A whiteness of 0 leaves only the overlay that comes from the entity's own state, so the
        // wrap tints with the body underneath it.
        draw(getParentModel(), pose, consumer, light, LivingEntityRenderer.getOverlayCoords(entity, 0.0F));
    }

    /**
     * One pass of the wrap, with the model's equipment parts hidden while it is drawn.
     */
    static void draw(EntityModel<?> model, PoseStack pose, VertexConsumer consumer, int light, int overlay)
    {
        // The parts hidden here are the ones restore gets back, so this list must reach the
        // finally block.
        List<ModelPart> hidden = PaintEquipment.hide(model);

        try
        {
            // A model that knows how to draw its paint does so; any other is drawn whole
            if (model instanceof PaintableModel paintable) paintable.renderPaint(pose, consumer, light, overlay);
            else model.renderToBuffer(pose, consumer, light, overlay, FastColor.ARGB32.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F));
        }
        finally
        {
            // Restoring in finally keeps a failed draw from leaving the equipment parts hidden on
            // the shared model for every later render.
            PaintEquipment.restore(hidden);
        }
    }
}
