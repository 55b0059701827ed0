package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.entity.MrsMildew;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws an {@link MrsMildew}, with her charged shell and her kill count. Client-side only. */
public class MrsMildewRenderer extends MobRenderer<MrsMildew, MrsMildewModel> {

    /**
     * MrsMildewPowerLayer bakes this same location for the shell, so both draw the one box layout.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("berksheepmod", "mrs_mildew"), "main");
    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/mrs_mildew.png");
    /** How far, in blocks, the kill count is raised above the usual name tag position. */
    private static final float KILLS_ABOVE_NAME = 0.3F;

    public MrsMildewRenderer(final EntityRendererProvider.Context context) {
        // 1.2 is the shadow radius.
        super(context, new MrsMildewModel(context.bakeLayer(LAYER)), 1.2F);
        this.addLayer(new MrsMildewPowerLayer(this, context.getModelSet()));
    }

    @Override
    public ResourceLocation getTextureLocation(final MrsMildew entity) {
        return SKIN;
    }

    /** Draws her as usual, then, once she has any kills, her kill count above her. */
    @Override
    public void render(final MrsMildew entity, final float entityYaw, final float partialTick, final PoseStack poseStack, final MultiBufferSource buffers, final int packedLight) {
        // She and her usual name tag are drawn first, and the count is placed relative to that.
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        final int kills = entity.getKills();
        // With zero or negative kills no count is drawn.
        if (kills <= 0) {
            return;
        }
        // The push and pop keep the 0.3-block lift from reaching anything drawn after her.
        poseStack.pushPose();
        poseStack.translate(0.0F, KILLS_ABOVE_NAME, 0.0F);
        // The kill count is passed as the translation's argument.
        this.renderNameTag(entity, Component.translatable("entity.berksheepmod.mrs_mildew.kills", kills), poseStack, buffers, packedLight, partialTick);
        poseStack.popPose();
    }
}
