package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Quaternionf;

/**
 * Applies the tilt stamped into an entity's persistent data while rendering it,
 * as long as the stamp is fresh.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class HeldSheepTilt {
    private static final String PITCH = "BerksheepTiltPitch";
    private static final String YAW = "BerksheepTiltYaw";
    private static final String STAMPED = "BerksheepTiltTick";
    private static final long FRESH_TICKS = 2;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !entity.getPersistentData().contains(STAMPED)) return;

        // A stamp only counts while it is fresh; a stale one means the tilt is no
        // longer being held.
        if (minecraft.level.getGameTime() - entity.getPersistentData().getLong(STAMPED) > FRESH_TICKS) return;
        float pitch = entity.getPersistentData().getFloat(PITCH);
        if (pitch == 0F) return;

        // Rotate by the pitch about the horizontal axis set by the stamped yaw.
        double yaw = Math.toRadians(entity.getPersistentData().getFloat(YAW));
        PoseStack pose = event.getPoseStack();
        pose.mulPose(new Quaternionf().rotateAxis(
                (float) Math.toRadians(pitch), (float) Math.cos(yaw), 0F, (float) -Math.sin(yaw)));
    }

    private HeldSheepTilt() {
    }
}
