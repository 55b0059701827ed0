/*
 * Builds and animates a small fish model. createBodyLayer describes five boxes on a 32 × 32
 * texture. The constructor takes the baked root and keeps its tail_fin child, and setupAnim swings
 * that tail each frame. renderToBuffer then draws the whole tree with the tail's current yaw, so
 * setupAnim must run before it for a frame to show the swing.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.entity.NorthernFish;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class NorthernFishModel extends EntityModel<NorthernFish> {
	private final ModelPart root;
	private final ModelPart tail;

	/**
	 * The given root must contain a child named tail_fin, as the tree built by createBodyLayer
	 * does.
	 */
	public NorthernFishModel(ModelPart root) {
		this.root = root;
		this.tail = root.getChild("tail_fin");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -3.0F, -6.0F, 2.0F, 5.0F, 11.0F), PartPose.offset(0.0F, 22.0F, 0.0F));
		// The body box spans z −6 to 5 around its offset, so this pivot at z 5 hinges the tail on
		// the body's rear face. A zero x-size makes the fin a flat plane.
		partdefinition.addOrReplaceChild("tail_fin", CubeListBuilder.create().texOffs(0, 17).addBox(0.0F, -3.0F, 0.0F, 0.0F, 5.0F, 4.0F), PartPose.offset(0.0F, 22.0F, 5.0F));
		partdefinition.addOrReplaceChild("top_fin", CubeListBuilder.create().texOffs(10, 17).addBox(0.0F, -1.0F, -2.0F, 0.0F, 1.0F, 6.0F), PartPose.offset(0.0F, 19.0F, 0.0F));
		partdefinition.addOrReplaceChild("right_fin", CubeListBuilder.create().texOffs(24, 17).addBox(-2.0F, 0.0F, -1.0F, 2.0F, 0.0F, 2.0F), PartPose.offsetAndRotation(-1.0F, 23.0F, -3.0F, 0.0F, 0.0F, -0.7853982F));
		partdefinition.addOrReplaceChild("left_fin", CubeListBuilder.create().texOffs(24, 21).addBox(0.0F, 0.0F, -1.0F, 2.0F, 0.0F, 2.0F), PartPose.offsetAndRotation(1.0F, 23.0F, -3.0F, 0.0F, 0.0F, 0.7853982F));
		return LayerDefinition.create(meshdefinition, 32, 32);
	}

	@Override
	public void setupAnim(NorthernFish entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// the tail beats harder when the fish is out of the water
		float intensity = entity.isInWater() ? 1.0F : 1.5F;
		// yRot is set outright rather than added to, so it cannot drift between frames. The period
		// is 2π/0.6 ≈ 10.5 ticks. The amplitude is 0.45 rad in water and 0.675 rad out of it; for
		// example, at ageInTicks ≈ 2.62 the sine is 1 and yRot in water is −0.45.
		this.tail.yRot = -intensity * 0.45F * Mth.sin(0.6F * ageInTicks);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.root.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
