package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import mod.azure.azurelib.common.render.AzRendererPipelineContext;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.clear.EntityClear;
import net.lorrotix.berksheeplesson.paint.glow.EntityGlow;
import net.minecraft.world.entity.Entity;

/**
 * Which entities carry something to draw over their model, and any extra surfaces
 * that are drawn along with them.
 */
public final class PaintSurfaces {

    /** Extra surfaces drawn together with an entity's paint. */
    private static final List<Extra> EXTRAS = new CopyOnWriteArrayList<>();

    private PaintSurfaces() {}

    /** Adds a surface to be drawn with every painted entity. */
    public static void register(Extra extra) {
        // Duplicates are kept, so registering the same extra twice draws it twice. The
        // copy-on-write list lets a registration made during a draw leave the running loop alone.
        EXTRAS.add(extra);
    }

    /** Whether the entity carries paint, clear or glow. */
    public static boolean painted(Entity entity) {
        return EntityPaint.of(entity) != null
                || EntityClear.of(entity) != null
                || EntityGlow.of(entity) != null;
    }

    /** Draws every registered extra surface into the given consumer. */
    static void drawExtras(AzRendererPipelineContext<UUID, ?> ctx, VertexConsumer vc) {
        // Extras draw in registration order over a snapshot of the list, so one added meanwhile
        // waits for the next call.
        for (Extra extra : EXTRAS) extra.draw(ctx, vc);
    }

    @FunctionalInterface
    public interface Extra {
        void draw(AzRendererPipelineContext<UUID, ?> ctx, VertexConsumer vc);
    }
}
