/*
 * Defines the Berkian chicken's client model: createBodyLayer builds the cube geometry, the
 * constructor looks the built parts up by name, setupAnim poses them each frame, and
 * renderToBuffer draws the whole tree. The names passed to getChild must match the names given to
 * addOrReplaceChild, or the lookup fails. The five tail feathers are children of the body, so they
 * follow any body transform. setupAnim's rotations are all relative, so it depends on the reset it
 * performs first.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.entity.BerkianChicken;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

public class BerkianChickenModel extends EntityModel<BerkianChicken> {
	private static final float TAIL_NOD = 0.15F;
	private final ModelPart body;
	private final ModelPart head;
	private final ModelPart left_wing;
	private final ModelPart right_wing;
	private final ModelPart left_leg;
	private final ModelPart right_leg;
    private final ModelPart tail_0;
    private final ModelPart tail_1;
    private final ModelPart tail_2;
    private final ModelPart tail_3;
    private final ModelPart tail_4;
	private final ModelPart root;

	/**
	 * Tail parts are looked up through body because createBodyLayer attaches them to the body part
	 * rather than to the root.
	 */
	public BerkianChickenModel(ModelPart part) {
		root = part;
		body = part.getChild("body");
		head = part.getChild("head");
		left_wing = part.getChild("left_wing");
		right_wing = part.getChild("right_wing");
		left_leg = part.getChild("left_leg");
		right_leg = part.getChild("right_leg");
        tail_0 = part.getChild("body").getChild("tail_0");
        tail_1 = part.getChild("body").getChild("tail_1");
        tail_2 = part.getChild("body").getChild("tail_2");
        tail_3 = part.getChild("body").getChild("tail_3");
        tail_4 = part.getChild("body").getChild("tail_4");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The body is six 2-pixel slabs stacked from y -1 up to y -11. Each slab pairs a wide box
		// with a long box, which rounds the outline. The body pivot sits at y 20.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(104, 39).addBox(-3.0F, -1.0F, -2.0F, 6.0F, 2.0F, 4.0F)
				.texOffs(0, 39).addBox(-2.0F, -1.0F, -3.0F, 4.0F, 2.0F, 6.0F)
				.texOffs(37, 15).addBox(-5.0F, -3.0F, -4.0F, 10.0F, 2.0F, 8.0F)
				.texOffs(82, 0).addBox(-4.0F, -3.0F, -5.0F, 8.0F, 2.0F, 10.0F)
				.texOffs(74, 15).addBox(-5.0F, -5.0F, -4.0F, 10.0F, 2.0F, 8.0F)
				.texOffs(0, 0).addBox(-4.0F, -5.0F, -6.0F, 8.0F, 2.0F, 12.0F)
				.texOffs(0, 28).addBox(-5.0F, -7.0F, -4.0F, 10.0F, 2.0F, 8.0F)
				.texOffs(41, 0).addBox(-4.0F, -7.0F, -6.0F, 8.0F, 2.0F, 12.0F)
				.texOffs(37, 28).addBox(-5.0F, -9.0F, -4.0F, 10.0F, 2.0F, 8.0F)
				.texOffs(0, 15).addBox(-4.0F, -9.0F, -5.0F, 8.0F, 2.0F, 10.0F)
				.texOffs(0, 48).addBox(-3.0F, -11.0F, -2.0F, 6.0F, 2.0F, 4.0F)
				.texOffs(21, 39).addBox(-2.0F, -11.0F, -3.0F, 4.0F, 2.0F, 6.0F),
		PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, -0.0F, 0.0F, 0.0F));

		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(110, 12).addBox(-2.0F, -2.0F, -2.0F, 4.0F, 3.0F, 3.0F)
				.texOffs(110, 19).addBox(-2.0F, -3.0F, 1.0F, 4.0F, 4.0F, 1.0F)
				.texOffs(73, 39).addBox(-2.0F, -6.0F, -3.0F, 4.0F, 4.0F, 4.0F)
				.texOffs(112, 48).addBox(-1.0F, -5.0F, -5.0F, 2.0F, 1.0F, 2.0F)
				.texOffs(121, 48).addBox(-1.0F, -4.0F, -4.0F, 2.0F, 1.0F, 1.0F)
				.texOffs(0, 55).addBox(2.0F, -5.0F, -2.0F, 1.0F, 1.0F, 1.0F)
				.texOffs(5, 55).addBox(-3.0F, -5.0F, -2.0F, 1.0F, 1.0F, 1.0F)
				.texOffs(47, 48).addBox(-1.0F, -8.0F, -2.0F, 2.0F, 2.0F, 3.0F),
		PartPose.offsetAndRotation(0.0F, 12.0F, -5.0F, -0.0F, 0.0F, 0.0F));

		root.addOrReplaceChild("left_wing", CubeListBuilder.create()
				.texOffs(74, 28).addBox(-0.0F, -0.0F, 0.0F, 1.0F, 4.0F, 6.0F)
				.texOffs(21, 48).addBox(-0.0F, 4.0F, 0.0F, 1.0F, 1.0F, 5.0F)
				.texOffs(88, 48).addBox(-0.0F, -0.0F, 6.0F, 1.0F, 2.0F, 2.0F),
		PartPose.offsetAndRotation(5.0F, 13.0F, -3.0F, -0.0F, 0.0F, 0.0F));

		root.addOrReplaceChild("right_wing", CubeListBuilder.create()
				.texOffs(89, 28).addBox(-1.0F, -0.0F, 0.0F, 1.0F, 4.0F, 6.0F)
				.texOffs(34, 48).addBox(-1.0F, 4.0F, 0.0F, 1.0F, 1.0F, 5.0F)
				.texOffs(95, 48).addBox(-1.0F, -0.0F, 6.0F, 1.0F, 2.0F, 2.0F),
		PartPose.offsetAndRotation(-5.0F, 13.0F, -3.0F, -0.0F, 0.0F, 0.0F));

		// The legs pivot at y 21 and are 3 pixels tall, so the feet end at y 24, the ground line
		// in entity model space.
		root.addOrReplaceChild("left_leg", CubeListBuilder.create()
				.texOffs(102, 48).addBox(-0.0F, -0.0F, -1.0F, 1.0F, 3.0F, 1.0F)
				.texOffs(58, 48).addBox(-1.0F, 2.0F, -3.0F, 3.0F, 1.0F, 4.0F),
		PartPose.offsetAndRotation(2.0F, 21.0F, 0.0F, -0.0F, 0.0F, 0.0F));

		root.addOrReplaceChild("right_leg", CubeListBuilder.create()
				.texOffs(107, 48).addBox(-1.0F, -0.0F, -1.0F, 1.0F, 3.0F, 1.0F)
				.texOffs(73, 48).addBox(-2.0F, 2.0F, -3.0F, 3.0F, 1.0F, 4.0F),
		PartPose.offsetAndRotation(-2.0F, 21.0F, 0.0F, -0.0F, 0.0F, 0.0F));

		// All five feathers share one pivot on the body's back and the same -0.4363 rad (about
		// 25°) backward tilt. They differ only in length and Z spread: 0, ±0.4887 (about 28°) and
		// ±0.9599 (about 55°), which fans them out symmetrically.
		body.addOrReplaceChild("tail_0", CubeListBuilder.create()
				.texOffs(104, 28).addBox(-1.0F, -8.0F, 0.0F, 2.0F, 8.0F, 1.0F),
		PartPose.offsetAndRotation(-0.0F, -6.0F, 4.0F, -0.4363F, 0.0F, 0.0F));

		body.addOrReplaceChild("tail_1", CubeListBuilder.create()
				.texOffs(42, 39).addBox(-1.0F, -7.0F, 0.0F, 2.0F, 7.0F, 1.0F),
		PartPose.offsetAndRotation(-0.0F, -6.0F, 4.0F, -0.4363F, 0.0F, -0.4887F));

		body.addOrReplaceChild("tail_2", CubeListBuilder.create()
				.texOffs(49, 39).addBox(-1.0F, -7.0F, 0.0F, 2.0F, 7.0F, 1.0F),
		PartPose.offsetAndRotation(-0.0F, -6.0F, 4.0F, -0.4363F, 0.0F, 0.4887F));

		body.addOrReplaceChild("tail_3", CubeListBuilder.create()
				.texOffs(90, 39).addBox(-1.0F, -6.0F, 0.0F, 2.0F, 6.0F, 1.0F),
		PartPose.offsetAndRotation(-0.0F, -6.0F, 4.0F, -0.4363F, 0.0F, -0.9599F));

		body.addOrReplaceChild("tail_4", CubeListBuilder.create()
				.texOffs(97, 39).addBox(-1.0F, -6.0F, 0.0F, 2.0F, 6.0F, 1.0F),
		PartPose.offsetAndRotation(-0.0F, -6.0F, 4.0F, -0.4363F, 0.0F, 0.9599F));

		// The texture offsets above assume a 128×128 sheet, so the skin textures must use that
		// size.
		return LayerDefinition.create(mesh, 128, 128);
	}

	@Override
	public void setupAnim(BerkianChicken chicken, float pLimbSwing, float pLimbSwingAmount, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch) {
		// Every line below adds to the current rotation. Without this reset, rotations would
		// accumulate from frame to frame.
		root.getAllParts().forEach(ModelPart::resetPose);

		// The head angles arrive in degrees and are converted to radians.
		head.xRot += pHeadPitch * (Mth.PI / 180);
		head.yRot += pNetHeadYaw * (Mth.PI / 180);
		// Adding PI for the left leg puts it in opposite phase to the right leg. At
		// pLimbSwingAmount 1 each leg swings up to ±1.4 rad.
		right_leg.xRot += Mth.cos(pLimbSwing * 0.6662F) * 1.4F * pLimbSwingAmount;
		left_leg.xRot += Mth.cos(pLimbSwing * 0.6662F + Mth.PI) * 1.4F * pLimbSwingAmount;
		// The living entity renderer passes the renderer's getBob result in as pAgeInTicks, so the
		// wings open in opposite Z directions by the current flap amount.
		right_wing.zRot += pAgeInTicks;
		left_wing.zRot += -pAgeInTicks;

		// Sine against the legs' cosine puts the tail's nod a quarter cycle off the stride. At
		// full swing amount it peaks at 0.15 rad, about 8.6°.
		float pendulum = Mth.sin(pLimbSwing * 0.6662F) * TAIL_NOD * pLimbSwingAmount;
		tail_0.xRot += pendulum;
        tail_1.xRot += pendulum;
        tail_2.xRot += pendulum;
        tail_3.xRot += pendulum;
        tail_4.xRot += pendulum;
	}

	@Override
	public void renderToBuffer(PoseStack pMatrixStack, VertexConsumer pBuffer, int pPackedLight, int pPackedOverlay, int colour) {
		// Unpacks the ARGB int into 0–1 floats, then repacks them for root.render. For example,
		// 0xFFFFFFFF becomes 1.0 on every channel.
		float r = ((colour >> 16) & 0xFF) / 255f;
		float g = ((colour >> 8) & 0xFF) / 255f;
		float b = (colour & 0xFF) / 255f;
		float a = ((colour >>> 24) & 0xFF) / 255f;
		root.render(pMatrixStack, pBuffer, pPackedLight, pPackedOverlay, FastColor.ARGB32.colorFromFloat(a, r, g, b));
	}

}
