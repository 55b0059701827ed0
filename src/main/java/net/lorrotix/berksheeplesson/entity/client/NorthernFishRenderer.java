/*
 * Draws NorthernFish mobs with a baked model and one fixed texture, adding a swimming sway and a
 * sideways tip on land to the standard mob rotations that MobRenderer applies each frame.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.entity.NorthernFish;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws a {@link NorthernFish}. Client-side only. */
public class NorthernFishRenderer extends MobRenderer<NorthernFish, NorthernFishModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("berksheepmod", "northern_fish"), "main");
    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/northern_fish.png");

    public NorthernFishRenderer(final EntityRendererProvider.Context context) {
        // The 0.3 is the shadow radius in blocks.
        super(context, new NorthernFishModel(context.bakeLayer(LAYER)), 0.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(final NorthernFish entity) {
        return SKIN;
    }

    /** Yaws the fish back and forth as it swims, and lays it on its side out of water. */
    @Override
    protected void setupRotations(final NorthernFish entity, final PoseStack poseStack, final float bob, final float bodyYaw, final float partialTick, final float scale) {
        // Runs first so the sway and the tip below are applied inside the usual body yaw.
        super.setupRotations(entity, poseStack, bob, bodyYaw, partialTick, scale);
        // The sway peaks at 4.3 degrees either way and repeats about every 10.5 ticks (2π / 0.6).
        poseStack.mulPose(Axis.YP.rotationDegrees(4.3F * Mth.sin(0.6F * bob)));
        if (!entity.isInWater()) {
            // Applied before the 90 degree roll, so this shift is in the yawed frame, not the
            // tipped one.
            poseStack.translate(0.1F, 0.1F, -0.1F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
        }
    }
}
