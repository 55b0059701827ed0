package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.entity.MrsMildew;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * Mrs. Mildew: a stack of boxes on two legs, with arms, a neck and a head. Client-side only.
 */
public class MrsMildewModel extends EntityModel<MrsMildew> {

    /** How far, in degrees, her head may turn either way. */
    private static final float LOOK_LIMIT = 45.0F;
    /** How fast the walk cycle runs. */
    private static final float WALK_RATE = 0.5F;
    /** How far (radians) the legs swing. */
    private static final float LEG_SWING = 1.3F;
    /** How far (radians) the arms swing. */
    private static final float ARM_SWING = 0.8F;
    /** How far, in radians, her body rocks side to side while she walks. */
    private static final float SWAY = 0.08F;
    /** How far, in radians, her arms drift outward from her sides as she breathes. */
    private static final float BREATHE = 0.04F;
    /** How fast she breathes in and out, radians per tick. */
    private static final float BREATHE_RATE = 0.07F;
    /** How far (radians) her arms rise at the peak of a strike. */
    private static final float STRIKE_ARMS = 1.5F;
    /** How far (radians) she leans forward into a strike. */
    private static final float STRIKE_LEAN = 0.22F;
    /** How far (radians) her jaw drops at the peak of a strike. */
    private static final float STRIKE_JAW = 0.45F;
    /** How many ticks a strike takes to reach its peak. */
    private static final float STRIKE_RISE = 3.0F;

    /**
     * Every animated part below hangs from this root, so resetting its parts in setupAnim clears
     * the pose of the whole model.
     */
    private final ModelPart root;
     // <editor-fold desc="Model Part Fields">
	private final ModelPart body;
	private final ModelPart right_leg;
	private final ModelPart left_leg;
	private final ModelPart right_arm;
	private final ModelPart left_arm;
	private final ModelPart neck;
	private final ModelPart head;
	private final ModelPart mouth;
	private final ModelPart right_ear;
	private final ModelPart left_ear;
    // </editor-fold>
	private float strike;

	public MrsMildewModel(final ModelPart root) {
		this.root = root;
		// <editor-fold desc="Root Model">
		this.body = root.getChild("body");
        this.right_leg = root.getChild("right_leg");
		this.left_leg = root.getChild("left_leg");
		// These lookups walk the same tree that createBodyLayer builds, so each name and its
		// parent must match that method exactly.
		this.right_arm = root.getChild("body").getChild("right_arm");
		this.left_arm = root.getChild("body").getChild("left_arm");
		this.neck = root.getChild("body").getChild("neck");
		this.head = root.getChild("body").getChild("neck").getChild("head");
		this.mouth = root.getChild("body").getChild("neck").getChild("head").getChild("mouth");
		this.right_ear = root.getChild("body").getChild("neck").getChild("head").getChild("right_ear");
		this.left_ear = root.getChild("body").getChild("neck").getChild("head").getChild("left_ear");
		// </editor-fold>
	}

	/** Builds the model's box layout: a body of stacked boxes carrying the arms and neck, the head on the neck, and the mouth and ears on the head. */
	public static LayerDefinition createBodyLayer() {
		final MeshDefinition mesh = new MeshDefinition();
		final PartDefinition parts = mesh.getRoot();
		// <editor-fold desc="Parts">
		final PartDefinition body = parts.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 30).addBox(-11.0F, -37.0F, -7.0F, 22.0F, 13.0F, 14.0F).texOffs(0, 57).addBox(-10.0F, -24.0F, -6.0F, 20.0F, 14.0F, 12.0F).texOffs(0, 83).addBox(-11.0F, -10.0F, -4.0F, 22.0F, 10.0F, 8.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, -0.0F, 0.0F, 0.0F));
		// Each leg pivots at its top, 7 units either side of centre, so its swing turns the whole
		// leg about the hip.
		parts.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(36, 117).addBox(-1.0F, 21.0F, -1.0F, 2.0F, 2.0F, 2.0F).texOffs(60, 83).addBox(-3.0F, -0.0F, -3.0F, 6.0F, 11.0F, 6.0F).texOffs(20, 101).addBox(-2.0F, 10.0F, -2.0F, 4.0F, 11.0F, 4.0F), PartPose.offsetAndRotation(-7.0F, 1.0F, 0.0F, -0.0F, 0.0F, 0.0F));
		parts.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(36, 101).addBox(-2.0F, 10.0F, -2.0F, 4.0F, 11.0F, 4.0F).texOffs(44, 117).addBox(-1.0F, 21.0F, -1.0F, 2.0F, 2.0F, 2.0F).texOffs(84, 83).addBox(-3.0F, -0.0F, -3.0F, 6.0F, 11.0F, 6.0F), PartPose.offsetAndRotation(7.0F, 1.0F, 0.0F, -0.0F, 0.0F, 0.0F));
		body.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -6.0F, -9.0F, 12.0F, 12.0F, 18.0F).texOffs(64, 57).addBox(-5.0F, 6.0F, -4.0F, 8.0F, 12.0F, 8.0F).texOffs(108, 83).addBox(-3.5F, 17.0F, -2.5F, 5.0F, 11.0F, 5.0F), PartPose.offsetAndRotation(-15.0F, -33.0F, 0.0F, -0.0F, 0.0F, 0.0F));
		body.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(96, 57).addBox(-3.0F, 6.0F, -4.0F, 8.0F, 12.0F, 8.0F).texOffs(0, 101).addBox(-1.5F, 17.0F, -2.5F, 5.0F, 11.0F, 5.0F).texOffs(60, 0).addBox(-6.0F, -6.0F, -9.0F, 12.0F, 12.0F, 18.0F), PartPose.offsetAndRotation(15.0F, -33.0F, 0.0F, -0.0F, 0.0F, 0.0F));
		// The neck rests tilted forward about 35 degrees and the head a further 30 degrees.
		// resetPose returns to these angles, and the animations add to them.
		final PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(78, 101).addBox(-1.0F, -6.8F, -1.4F, 2.0F, 7.0F, 2.0F), PartPose.offsetAndRotation(-0.0F, -29.0F, -6.0F, 0.6109F, 0.0F, 0.0F));
		final PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create().texOffs(98, 101).addBox(-2.0F, -0.7F, -2.9F, 4.0F, 1.0F, 5.0F).texOffs(52, 101).addBox(-2.0F, -2.7F, -6.9F, 4.0F, 2.0F, 9.0F).texOffs(52, 117).addBox(1.0F, -3.7F, -0.9F, 2.0F, 2.0F, 2.0F).texOffs(116, 101).addBox(-1.0F, -3.7F, -6.9F, 2.0F, 1.0F, 4.0F).texOffs(60, 117).addBox(-3.0F, -3.7F, -0.9F, 2.0F, 2.0F, 2.0F).texOffs(0, 117).addBox(-2.0F, -1.7F, 1.1F, 1.0F, 1.0F, 4.0F).texOffs(10, 117).addBox(1.0F, -1.7F, 1.1F, 1.0F, 1.0F, 4.0F), PartPose.offsetAndRotation(-0.0F, -6.4F, -0.4F, 0.5236F, 0.0F, 0.0F));
		// The jaw pivots near the front of the head, so raising its xRot drops it open.
		head.addOrReplaceChild("mouth", CubeListBuilder.create().texOffs(20, 117).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 1.0F, 4.0F), PartPose.offsetAndRotation(-0.0F, 0.4F, -3.1F, -0.0F, 0.0F, 0.0F));
		head.addOrReplaceChild("right_ear", CubeListBuilder.create().texOffs(86, 101).addBox(-3.4F, -2.2F, -1.0F, 1.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(-0.0F, -0.0F, 0.0F, -1.1286F, 0.158F, 0.0744F));
		head.addOrReplaceChild("left_ear", CubeListBuilder.create().texOffs(92, 101).addBox(2.4F, -2.2F, -1.0F, 1.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(-0.0F, -0.0F, 0.0F, -1.1286F, -0.158F, -0.0744F));
		// </editor-fold>
		return LayerDefinition.create(mesh, 128, 128);
	}

	/** Works out how far into her strike she is from the ticks left on her attack animation. */
	@Override
	public void prepareMobModel(final MrsMildew entity, final float limbSwing, final float limbSwingAmount, final float partialTick) {
		final int windUp = entity.getAttackAnimationTick();
		// The count is read against a 16-tick animation. For example, with 14 ticks left and
		// partialTick 0.5, elapsed is 16 - 13.5 = 2.5. At zero or fewer ticks left she holds
		// still.
		this.strike = windUp <= 0 ? 0.0F : swing(MrsMildew.ATTACK_ANIMATION - (windUp - partialTick));
	}

	/** Rises sharply to the peak of the strike, then eases back off over the remaining ticks. */
	private static float swing(final float elapsed) {
		// Counts above 16 give a negative elapsed. They fall here as no strike at all.
		if (elapsed <= 0.0F) {
			return 0.0F;
		}
		if (elapsed < STRIKE_RISE) {
			// This is a quarter sine over the first 3 ticks, so elapsed 1.5 gives sin(pi/4), about
			// 0.71, and it reaches 1 at tick 3.
			return Mth.sin(elapsed / STRIKE_RISE * Mth.HALF_PI);
		}
		// The same ATTACK_ANIMATION as in prepareMobModel makes the curve meet zero as the count runs
		// out. For example, elapsed 9.5 gives settle 0.5 and cos(pi/4), about 0.71. At elapsed 3,
		// cos(0) = 1 joins the rise without a jump.
		final float settle = (elapsed - STRIKE_RISE) / (MrsMildew.ATTACK_ANIMATION - STRIKE_RISE);
		return settle >= 1.0F ? 0.0F : Mth.cos(settle * Mth.HALF_PI);
	}

	/**
	 * strike is set in prepareMobModel, which runs before this each frame. Every change below adds
	 * to the rest pose rather than replacing it.
	 */
	@Override
	public void setupAnim(final MrsMildew entity, final float limbSwing, final float limbSwingAmount, final float age, final float headYaw, final float headPitch) {
		// This must come first. Without it the += lines below would pile onto last frame's angles
		// and the parts would spin away.
		this.root.getAllParts().forEach(ModelPart::resetPose);
		// Legs swing opposite each other, and each arm swings opposite its own leg. When she
		// stands still limbSwingAmount is 0, so the walk term vanishes.
		final float walk = Mth.cos(limbSwing * WALK_RATE) * limbSwingAmount;
		this.right_leg.xRot += walk * LEG_SWING;
		this.left_leg.xRot -= walk * LEG_SWING;
		this.right_arm.xRot -= walk * ARM_SWING;
		this.left_arm.xRot += walk * ARM_SWING;
		// sin against the legs' cos puts the sway a quarter cycle out of step with the stride.
		this.body.zRot += Mth.sin(limbSwing * WALK_RATE) * SWAY * limbSwingAmount;
		// This ranges from 0 to 0.08 radians and is never negative, so the arms only ever drift
		// outward, mirrored left and right.
		final float guard = BREATHE * (Mth.cos(age * BREATHE_RATE) + 1.0F);
		this.right_arm.zRot += guard;
		this.left_arm.zRot -= guard;
		// At the strike's peak both arms lift 1.5 radians on top of any walk swing.
		this.right_arm.xRot -= this.strike * STRIKE_ARMS;
		this.left_arm.xRot -= this.strike * STRIKE_ARMS;
		this.body.xRot += this.strike * STRIKE_LEAN;
		this.mouth.xRot += this.strike * STRIKE_JAW;
		// Yaw is clamped to 45 degrees either way before conversion, but pitch passes through
		// unclamped.
		this.head.yRot += Math.max(-LOOK_LIMIT, Math.min(LOOK_LIMIT, headYaw)) * Mth.DEG_TO_RAD;
		this.head.xRot += headPitch * Mth.DEG_TO_RAD;
	}

	@Override
    public void renderToBuffer(final PoseStack poseStack, final VertexConsumer buffer, final int packedLight, final int packedOverlay, final int color) {
        // This unpacks ARGB into 0 to 1 channels. For example, 0x80FF0000 gives alpha 128/255,
        // about 0.50, with red 1 and green and blue 0.
        final float alpha = (float)(color >> 24 & 0xFF) / 255.0F;
        final float red = (float)(color >> 16 & 0xFF) / 255.0F;
        final float green = (float)(color >> 8 & 0xFF) / 255.0F;
        final float blue = (float)(color & 0xFF) / 255.0F;
        this.root.render(poseStack, buffer, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
    }
}
