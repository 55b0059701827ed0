// Stand-in for Minecraft's LivingEntityRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Poses its model for the entity and emits it, then its layers, into the buffers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** Posts RenderLivingEvent.Pre (a cancel skips the render), poses the model from the entity's body and head turn, walk and age, emits it and its layers, then posts RenderLivingEvent.Post. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLivingEvent.Pre<>(
                entity, this, partialTick, poseStack, buffers, packedLight)).isCanceled()) return;
        poseStack.pushPose();
        // The game sets this from the entity's attack swing for this frame; here it is always
        // zero, so no swing is shown.
        model.attackTime = 0.0F;
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        float bodyYaw = entity.yBodyRotO + Mth.wrapDegrees(entity.yBodyRot - entity.yBodyRotO) * partialTick;
        float headYaw = entity.yHeadRotO + Mth.wrapDegrees(entity.yHeadRot - entity.yHeadRotO) * partialTick;
        float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = entity.getViewXRot(partialTick);
        float bob = getBob(entity, partialTick);
        setupRotations(entity, poseStack, bob, bodyYaw, partialTick, 1.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float limbSwingAmount = 0.0F;
        float limbSwing = 0.0F;
        if (!entity.isPassenger()) {
            limbSwingAmount = Math.min(entity.walkAnimation.speed(partialTick), 1.0F);
            limbSwing = entity.walkAnimation.position(partialTick);
            if (entity.isBaby()) limbSwing *= 3.0F;
        }
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, bob, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            model.renderToBuffer(poseStack, buffers.getBuffer(model.renderType(getTextureLocation(entity))),
                    packedLight, getOverlayCoords(entity, getWhiteOverlayProgress(entity, partialTick)), -1);
        }
        // The game skips these layers for spectators; here they run for every entity.
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, bob,
                    netHeadYaw, headPitch);
        }
        poseStack.popPose();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLivingEvent.Post<>(
                entity, this, partialTick, poseStack, buffers, packedLight));
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress),
                OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }

    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0.0F;
    }

    protected float getBob(T entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float bodyYaw, float partialTick,
            float scale) {
        // Only the body turn; the game's version also tips dying entities over, lays sleepers down
        // and flips upside-down entities.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }
}
