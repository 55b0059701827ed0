package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.client.BoneSeats;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.mask.EntityMasks;
import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.lorrotix.berksheeplesson.paint.mask.client.StormView;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Entry points for renderers outside this package that draw creatures themselves. */
public final class ForeignPaint {

    private ForeignPaint() {
    }

    /** Marks a renderer as foreign so the client paint code recognises it. */
    public static void traceable(EntityRenderer<?> renderer) {
        PaintClient.markForeign(renderer);
    }

    /** Whether {@code entity} is being picked this frame. */
    public static boolean picking(Entity entity) {
        return PaintPick.isPicking(entity);
    }

    /**
     * A creature's paint, drawn after its model by a renderer that owns the buffers and the pose
     * stack.
     *
     * @param redraw draws the creature once more in the given render type.
     * @param buffersChanged called when seats were drawn into the buffers, so the caller can fetch
     *     its consumer again.
     */
    public static void afterModel(LivingEntity creature, RenderType own, @Nullable ResourceLocation skin,
            PoseStack pose, MultiBufferSource buffers, float partialTick,
            Redraw redraw, Runnable buffersChanged) {
        // While picking, the creature is only redrawn in its own type for the capture; no seats
        // and no paint.
        if (PaintPick.isPicking(creature)) {
            if (PaintPick.beginAnimalCapture()) {
                try {
                    redraw.in(own);
                } finally {
                    // Capture is ended in finally, so a throwing redraw never leaves it open.
                    PaintPick.endAnimalCapture();
                }
            }
            return;
        }
        // Seats are drawn before the paint. The caller refetches its consumer, since seats used
        // the same buffers.
        if (BoneSeats.draw(creature, pose, buffers, partialTick)) {
            buffersChanged.run();
        }
        // Invisible creatures get seats but no paint.
        if (creature.isInvisible()) {
            return;
        }
        PaintGrid grid = EntityPaint.of(creature);
        if (grid == null) {
            return;
        }
        // The skin may be null here; PaintTextures.skinOf receives it unchanged.
        redraw.in(RenderType.entityTranslucent(PaintTextures.of(grid, PaintTextures.skinOf(skin),
                EntityMasks.map(creature, MaskKind.STORM), StormView.shown(creature))));
    }

    @FunctionalInterface
    public interface Redraw {
        void in(RenderType type);
    }
}
