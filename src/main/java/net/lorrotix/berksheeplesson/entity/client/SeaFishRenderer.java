package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.entity.SeaFish;
import net.lorrotix.berksheeplesson.entity.SeaFishes;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws a {@link SeaFish} of the given {@link SeaFishes.Kind}, with that kind's model layer and skin.
 * Client-side only.
 */
public class SeaFishRenderer extends MobRenderer<SeaFish, SeaFishModel> {

    private final ResourceLocation skin;

    public SeaFishRenderer(final EntityRendererProvider.Context context, final SeaFishes.Kind kind) {
        // Each kind gets its own renderer and so its own model, baked from that kind's layer and
        // drawn translucent or cutout as the kind says.
        super(context, new SeaFishModel(context.bakeLayer(layer(kind)), kind.seeThrough), 0.3F);
        // The skin path comes from the kind's id, giving berksheepmod:textures/entity/<id>.png.
        this.skin = ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/" + kind.id + ".png");
    }

    public static ModelLayerLocation layer(final SeaFishes.Kind kind) {
        // The location depends only on the kind's id, so the same kind always maps to the same
        // layer. Whatever defines that layer must use this location too.
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("berksheepmod", kind.id), "main");
    }

    @Override
    public ResourceLocation getTextureLocation(final SeaFish entity) {
        return this.skin;
    }

    /** Yaws the fish back and forth as it swims, and lays it on its side out of water. */
    @Override
    protected void setupRotations(final SeaFish entity, final PoseStack poseStack, final float bob, final float bodyYaw, final float partialTick, final float scale) {
        super.setupRotations(entity, poseStack, bob, bodyYaw, partialTick, scale);
        // The wobble and out-of-water roll here are the same as for NorthernFish. It yaws up to
        // 4.3 degrees either way, with a cycle of about 10.5 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(4.3F * Mth.sin(0.6F * bob)));
        if (!entity.isInWater()) {
            poseStack.translate(0.1F, 0.1F, -0.1F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
        }
    }
}
