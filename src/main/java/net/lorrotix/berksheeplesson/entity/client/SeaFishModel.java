package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.entity.SeaFish;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * The model for a {@link net.lorrotix.berksheeplesson.entity.SeaFish}, shared by every kind; only its tail fin is animated.
 * Client-side only.
 */
public class SeaFishModel extends EntityModel<SeaFish> {

    private final ModelPart root;
    private final ModelPart tail;

    /** @param seeThrough whether to draw with a translucent render type instead of a cutout one. */
    public SeaFishModel(final ModelPart root, final boolean seeThrough) {
        // This is fixed at construction. Translucent honours the skin's alpha, while cutout draws
        // both faces of each box.
        super(seeThrough ? RenderType::entityTranslucent : RenderType::entityCutoutNoCull);
        this.root = root;
        // Every kind's layer shares this model, so each must define a "tail_fin" child.
        this.tail = root.getChild("tail_fin");
    }

    /** Wags the tail fin, harder out of water. */
    @Override
    public void setupAnim(final SeaFish entity, final float limbSwing, final float limbSwingAmount, final float age, final float headYaw, final float headPitch) {
        final float power = entity.isInWater() ? 1.0F : 1.5F;
        // This sets the angle outright rather than adding to it, so no pose reset is needed. The
        // swing is 0.45 radians in water and 0.675 out of it, with a period of about 10.5 ticks.
        this.tail.yRot = -power * 0.45F * Mth.sin(0.6F * age);
    }

    @Override
    public void renderToBuffer(final PoseStack poseStack, final VertexConsumer buffer, final int packedLight, final int packedOverlay, final int color) {
        // This unpacks ARGB into 0 to 1 channels, with alpha in the top byte.
        final float alpha = (color >> 24 & 0xFF) / 255.0F;
        final float red = (color >> 16 & 0xFF) / 255.0F;
        final float green = (color >> 8 & 0xFF) / 255.0F;
        final float blue = (color & 0xFF) / 255.0F;
        this.root.render(poseStack, buffer, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
    }
}
