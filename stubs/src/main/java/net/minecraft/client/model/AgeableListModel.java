// Stand-in for Minecraft's AgeableListModel (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model of head parts and body parts; a young one draws its head bigger than its shrunken body. */
public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    private final boolean scaleHead;
    private final float babyYHeadOffset;
    private final float babyZHeadOffset;
    private final float babyHeadScale;
    private final float babyBodyScale;
    private final float bodyYOffset;

    protected AgeableListModel(Function<ResourceLocation, RenderType> renderType, boolean scaleHead,
            float babyYHeadOffset, float babyZHeadOffset, float babyHeadScale, float babyBodyScale, float bodyYOffset) {
        super(renderType);
        this.scaleHead = scaleHead;
        this.babyYHeadOffset = babyYHeadOffset;
        this.babyZHeadOffset = babyZHeadOffset;
        this.babyHeadScale = babyHeadScale;
        this.babyBodyScale = babyBodyScale;
        this.bodyYOffset = bodyYOffset;
    }

    protected AgeableListModel(boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset) {
        this(RenderType::entityCutoutNoCull, scaleHead, babyYHeadOffset, babyZHeadOffset, 2.0F, 2.0F, 24.0F);
    }

    protected AgeableListModel() {
        this(false, 5.0F, 2.0F);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!young) {
            headParts().forEach(p -> p.render(pose, buffer, packedLight, packedOverlay, color));
            bodyParts().forEach(p -> p.render(pose, buffer, packedLight, packedOverlay, color));
            return;
        }
        pose.pushPose();
        if (scaleHead) {
            float s = 1.5F / babyHeadScale;
            pose.scale(s, s, s);
        }
        pose.translate(0.0F, babyYHeadOffset / 16.0F, babyZHeadOffset / 16.0F);
        headParts().forEach(p -> p.render(pose, buffer, packedLight, packedOverlay, color));
        pose.popPose();
        pose.pushPose();
        float s = 1.0F / babyBodyScale;
        pose.scale(s, s, s);
        pose.translate(0.0F, bodyYOffset / 16.0F, 0.0F);
        bodyParts().forEach(p -> p.render(pose, buffer, packedLight, packedOverlay, color));
        pose.popPose();
    }

    protected abstract Iterable<ModelPart> headParts();

    protected abstract Iterable<ModelPart> bodyParts();
}
