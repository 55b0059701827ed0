/*
 * Renders the item from berkian.mouthful() at the sheep's mouth while it is chewing. The pose
 * comes from the parent model's chewAnchor, followed by fixed offsets.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;

public class BerkianSheepGrassLayer extends RenderLayer<BerkianSheep, BerkianSheepModel> {
	/**
	 * The offsets below are in model pixels, and DROOP is in degrees. ACROSS narrows only the X
	 * axis after the rotations.
	 */
	private static final float SIZE = 0.75f;
	private static final float ACROSS = 0.6f;
	private static final float FORWARD = -2f;
	private static final float ON_JAW = -1f;
	private static final float DROOP = 0f;
	private final ItemRenderer items;

	public BerkianSheepGrassLayer(RenderLayerParent<BerkianSheep, BerkianSheepModel> pRenderer, ItemRenderer items) {
		super(pRenderer);
		this.items = items;
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource pBuffer, int pPackedLight, BerkianSheep berkian, float pLimbSwing, float pLimbSwingAmount, float pPartialTick, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch) {
		// Nothing is pushed before this return, so the pose stack stays balanced.
		if (!berkian.isChewing()) return;
		poseStack.pushPose();
		getParentModel().chewAnchor(poseStack);
		// Dividing by 16 converts pixels to blocks: ON_JAW -1 becomes -0.0625 and FORWARD -2
		// becomes -0.125.
		poseStack.translate(0, ON_JAW / 16f, FORWARD / 16f);
		poseStack.mulPose(Axis.XP.rotationDegrees(DROOP));
		// Each mulPose composes onto the previous transform, so reordering these rotations changes
		// the final orientation.
		poseStack.mulPose(Axis.ZP.rotationDegrees(180f));
		poseStack.mulPose(Axis.YP.rotationDegrees(90f));
		poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
		poseStack.mulPose(Axis.YP.rotationDegrees(90));
		// The X axis scales to 0.6 × 0.75 = 0.45 and the other two axes to 0.75.
		poseStack.scale(ACROSS * SIZE, SIZE, SIZE);

		// Renders with the ground display transform, using the entity id as the render seed.
		items.renderStatic(berkian.mouthful(), ItemDisplayContext.GROUND, pPackedLight, OverlayTexture.NO_OVERLAY, poseStack, pBuffer, berkian.level(), berkian.getId());
		// The pop restores the pose stack for the later layers.
		poseStack.popPose();
	}
}
