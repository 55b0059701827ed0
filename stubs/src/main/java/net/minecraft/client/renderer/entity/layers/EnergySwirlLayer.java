// Stand-in for Minecraft's EnergySwirlLayer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PowerableMob;

/** Draws a scrolling swirl over a powered mob, in a second copy of its model. */
public abstract class EnergySwirlLayer<T extends Entity & PowerableMob, M extends EntityModel<T>>
        extends RenderLayer<T, M> {
    public EnergySwirlLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Unlike the game's layer, this draws whether or not the mob is powered, and never
        // scrolls: xOffset goes unused and the swirl is drawn translucent.
        EntityModel<T> model = model();
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        getParentModel().copyPropertiesTo(model);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        model.renderToBuffer(poseStack, buffers.getBuffer(net.minecraft.client.renderer.RenderType.entityTranslucent(
                getTextureLocation())), packedLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                0xFF808080);
    }

    protected abstract float xOffset(float ticks);

    protected abstract ResourceLocation getTextureLocation();

    protected abstract EntityModel<T> model();
}
