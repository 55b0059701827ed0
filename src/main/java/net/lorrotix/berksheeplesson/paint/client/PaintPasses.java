package net.lorrotix.berksheeplesson.paint.client;

import net.lorrotix.berksheeplesson.paint.clear.client.ClearRender;
import net.lorrotix.berksheeplesson.paint.glow.client.GlowRender;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Draws a creature through the clear and glow passes: its render goes to {@link GlowRender}'s
 * recording sources over {@link ClearRender}'s faded skin, and the glow and metal layers replay
 * after it. The event cannot swap the sources, so the render is cancelled and made again with them.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class PaintPasses {
    private static boolean rendering;

    private PaintPasses() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // The render made again below posts this event too; a traced model is never redirected.
        if (rendering || PaintPick.isPicking(entity)) return;
        MultiBufferSource buffers = event.getMultiBufferSource();
        // Glow is outermost, so it sees the skin passes before clear paint redirects them.
        MultiBufferSource through = GlowRender.wrap(entity, ClearRender.wrap(entity, buffers));
        if (through == buffers) {
            GlowRender.finish();
            return;
        }
        event.setCanceled(true);
        rendering = true;
        try {
            ((net.minecraft.client.renderer.entity.LivingEntityRenderer) event.getRenderer()).render(entity,
                    Mth.lerp(event.getPartialTick(), entity.yRotO, entity.getYRot()), event.getPartialTick(),
                    event.getPoseStack(), through, event.getPackedLight());
        } finally {
            rendering = false;
            GlowRender.finish();
        }
    }
}
