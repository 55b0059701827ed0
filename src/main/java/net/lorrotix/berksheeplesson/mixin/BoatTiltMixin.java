package net.lorrotix.berksheeplesson.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.weather.BoatWaves;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tilts a sea-riding boat with the waves under it.
 */
@Mixin(BoatRenderer.class)
public abstract class BoatTiltMixin {

    @Inject(method = "render(Lnet/minecraft/world/entity/vehicle/Boat;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), remap = false, require = 1, expect = 1)
    private void berksheepmod$tilt(final Boat boat, final float yaw, final float partialTick, final PoseStack pose,
                                   final MultiBufferSource buffers, final int light, final CallbackInfo ci) {
        // Pushed for every boat, so the pop at the end always has its pair.
        pose.pushPose();
        final float[] tilt = BoatWaves.tilt(boat, partialTick);
        // null leaves the hull level.
        if (tilt == null) {
            return;
        }
        final float fx = tilt[2];
        final float fz = tilt[3];
        // The pose is still the world's here. Pitch turns about the beam (-fz, fx), raising the bow
        // for a positive pitch; roll turns about the heading, raising that beam side for a positive
        // roll.
        pose.mulPose(new Quaternionf().rotationAxis(tilt[0] * Mth.DEG_TO_RAD, -fz, 0, fx)
                .rotateAxis(-tilt[1] * Mth.DEG_TO_RAD, fx, 0, fz));
    }

    @Inject(method = "render(Lnet/minecraft/world/entity/vehicle/Boat;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"), remap = false, require = 1, expect = 1)
    private void berksheepmod$level(final Boat boat, final float yaw, final float partialTick, final PoseStack pose,
                                    final MultiBufferSource buffers, final int light, final CallbackInfo ci) {
        pose.popPose();
    }
}
