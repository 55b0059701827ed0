package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.entity.Yak;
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
 * Yak model built from ModelParts: a boxy body with a back ridge and hanging fur panels,
 * four legs, a tail, and a head with horns, ears and a hinged mouth on a short neck.
 *
 * All geometry lives in one 256x256 texture (yak_brown/black/gray.png share the
 * same UV layout).
 */
public class YakModel extends EntityModel<Yak> {
    private static final float LOOK_LIMIT    = 40F;   // degrees of head-yaw clamp
    private static final float WALK_RATE     = 0.55F; // leg-cycle frequency
    private static final float LEG_SWING     = 1.1F;  // radians of leg swing amplitude
    private static final float SWAY          = 0.05F; // body roll while walking
    private static final float TAIL_SWING    = 0.25F; // tail flick while moving + idle fidget
    private static final float GRAZE         = 0.95F; // neck pitch down while eating
    private static final float CHEW          = 0.08F; // jaw-open amount
    private static final float CHEW_RATE     = 0.35F; // idle chew cycle speed (rad/tick)

    private final ModelPart root;

    private final ModelPart body;
    private final ModelPart front_left_leg;
    private final ModelPart front_right_leg;
    private final ModelPart back_left_leg;
    private final ModelPart back_right_leg;
    private final ModelPart tail;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart mouth;
    private final ModelPart right_ear;
    private final ModelPart left_ear;

    /**
     * At 1, head yaw and pitch from looking are fully suppressed.
     */
    private float graze; // head-lower amount, set in prepareMobModel

    /**
     * Child names must match the ones given in createBodyLayer. tail and neck hang off body, so
     * the walking roll carries them, while the legs hang off root and do not roll.
     */
    public YakModel(ModelPart root) {
        this.root = root;
        this.body            = root.getChild("body");
        this.front_left_leg  = root.getChild("front_left_leg");
        this.front_right_leg = root.getChild("front_right_leg");
        this.back_left_leg   = root.getChild("back_left_leg");
        this.back_right_leg  = root.getChild("back_right_leg");
        this.tail            = body.getChild("tail");
        this.neck            = body.getChild("neck");
        this.head            = neck.getChild("head");
        this.mouth           = head.getChild("mouth");
        this.right_ear       = head.getChild("right_ear");
        this.left_ear        = head.getChild("left_ear");
    }

    @Override
    public void prepareMobModel(Yak entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // This runs before setupAnim in the same frame, so graze already holds this frame's value
        // when setupAnim reads it.
        this.graze = entity.getHeadEatScale(partialTick);
    }

    /**
     * UV offsets below index into the 256x256 sheet declared at the end, so every coat texture
     * must keep that size and layout.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();

        // ---- Body ----
        PartDefinition body = r.addOrReplaceChild("body",
            CubeListBuilder.create()
                // fur panel hanging below the front of the torso
                .texOffs(69, 71).addBox(-10.0F, -10.0F, -13.0F, 20.0F, 9.0F, 0.0F)
                // front torso
                .texOffs(0, 0).addBox(-10.0F, -25.0F, -13.0F, 20.0F, 15.0F, 15.0F)
                .texOffs(127, 71).addBox(9.0F, -10.0F, 2.0F, 1.0F, 9.0F, 0.0F)
                .texOffs(130, 71).addBox(-10.0F, -10.0F, 2.0F, 1.0F, 9.0F, 0.0F)
                .texOffs(200, 0).addBox(-10.0F, -10.0F, -13.0F, 0.0F, 9.0F, 15.0F)  // left edge (-x)
                .texOffs(0, 31).addBox(10.0F, -10.0F, -13.0F, 0.0F, 9.0F, 15.0F)   // right edge (+x)
                // chest
                .texOffs(98, 56).addBox(-8.0F, -24.0F, -16.0F, 16.0F, 11.0F, 3.0F)
                // stepped ridge along the back
                .texOffs(31, 31).addBox(-8.0F, -27.0F, -12.0F, 16.0F, 2.0F, 14.0F)
                .texOffs(227, 56).addBox(6.0F, -29.0F, -12.0F, 1.0F, 2.0F, 10.0F)
                .texOffs(137, 56).addBox(-6.0F, -30.0F, -12.0F, 12.0F, 3.0F, 10.0F)
                .texOffs(0, 71).addBox(-7.0F, -29.0F, -12.0F, 1.0F, 2.0F, 10.0F)
                .texOffs(182, 56).addBox(-6.0F, -27.0F, 2.0F, 12.0F, 2.0F, 10.0F)
                .texOffs(53, 56).addBox(-5.0F, -29.0F, -2.0F, 10.0F, 2.0F, 12.0F)
                .texOffs(0, 56).addBox(-7.0F, -25.0F, 2.0F, 14.0F, 2.0F, 12.0F)
                .texOffs(92, 31).addBox(-8.0F, -23.0F, 2.0F, 16.0F, 2.0F, 13.0F)
                // rear torso
                .texOffs(71, 0).addBox(-9.0F, -21.0F, 2.0F, 18.0F, 11.0F, 15.0F)
                // fur panels hanging below the rear of the torso
                .texOffs(32, 71).addBox(-9.0F, -10.0F, 17.0F, 18.0F, 10.0F, 0.0F)
                .texOffs(138, 0).addBox(-9.0F, -10.0F, 2.0F, 0.0F, 10.0F, 15.0F)
                .texOffs(169, 0).addBox(9.0F, -10.0F, 2.0F, 0.0F, 10.0F, 15.0F),
            PartPose.offsetAndRotation(0.0F, 23.0F, 0.0F, -0.0F, 0.0F, 0.0F)
        );

        // ---- Front legs ----
        r.addOrReplaceChild("front_left_leg",
            CubeListBuilder.create().texOffs(151, 31).addBox(-1.0F, -0.0F, -2.0F, 3.0F, 11.0F, 3.0F),
            PartPose.offsetAndRotation(6.0F, 13.0F, -10.0F, -0.0F, 0.0F, 0.0F));
        // Right-side leg boxes start one unit further toward -x than the left ones, so both pairs
        // sit mirrored about x = 0 (5..8 and -8..-5).
        r.addOrReplaceChild("front_right_leg",
            CubeListBuilder.create().texOffs(164, 31).addBox(-2.0F, -0.0F, -2.0F, 3.0F, 11.0F, 3.0F),
            PartPose.offsetAndRotation(-6.0F, 13.0F, -10.0F, -0.0F, 0.0F, 0.0F));

        // ---- Back legs ----
        r.addOrReplaceChild("back_left_leg",
            CubeListBuilder.create().texOffs(177, 31).addBox(-1.0F, -0.0F, -1.0F, 3.0F, 11.0F, 3.0F),
            PartPose.offsetAndRotation(6.0F, 13.0F, 14.0F, -0.0F, 0.0F, 0.0F));
        // Back legs pivot at z 14, under the rear torso, which ends at z 17.
        r.addOrReplaceChild("back_right_leg",
            CubeListBuilder.create().texOffs(190, 31).addBox(-2.0F, -0.0F, -1.0F, 3.0F, 11.0F, 3.0F),
            PartPose.offsetAndRotation(-6.0F, 13.0F, 14.0F, -0.0F, 0.0F, 0.0F));

        // ---- Tail ----
        body.addOrReplaceChild("tail",
            CubeListBuilder.create().texOffs(23, 71).addBox(-2.0F, -5.0F, 0.0F, 3.0F, 10.0F, 1.0F),
            PartPose.offsetAndRotation(-0.0F, -12.0F, 18.0F, 0.4363F, 0.0F, 0.0F));

        // ---- Neck ----
        PartDefinition neck = body.addOrReplaceChild("neck",
            CubeListBuilder.create().texOffs(133, 71).addBox(-2.0F, -2.2F, -3.0F, 4.0F, 2.0F, 6.0F),
            PartPose.offsetAndRotation(-0.0F, -16.0F, -15.0F, -0.5672F, 0.0F, 0.0F));

        // ---- Head with horns; its pitch cancels the neck's ----
        PartDefinition head = neck.addOrReplaceChild("head",
            CubeListBuilder.create()
                // skull
                .texOffs(203, 31).addBox(-3.0F, -7.0F, -8.0F, 6.0F, 8.0F, 6.0F)
                // muzzle
                .texOffs(110, 71).addBox(-3.0F, -6.0F, -10.0F, 6.0F, 7.0F, 2.0F)
                // snout
                .texOffs(186, 71).addBox(-2.0F, -2.0F, -14.0F, 4.0F, 2.0F, 4.0F)
                .texOffs(220, 71).addBox(-4.0F, -5.0F, -11.0F, 2.0F, 2.0F, 2.0F)   // right eye
                .texOffs(229, 71).addBox(2.0F, -5.0F, -11.0F, 2.0F, 2.0F, 2.0F)    // left eye
                .texOffs(238, 71).addBox(-10.0F, -7.0F, -5.0F, 7.0F, 2.0F, 2.0F)   // right horn
                .texOffs(154, 71).addBox(-12.0F, -11.0F, -5.0F, 2.0F, 6.0F, 2.0F)  // right horn tip
                .texOffs(163, 71).addBox(10.0F, -11.0F, -5.0F, 2.0F, 6.0F, 2.0F)   // left horn tip
                .texOffs(0, 84).addBox(3.0F, -7.0F, -5.0F, 7.0F, 2.0F, 2.0F),      // left horn
            PartPose.offsetAndRotation(-0.0F, -2.2F, -0.2F, 0.5672F, 0.0F, 0.0F));

        // ---- Mouth: jaw under the snout, pitched by the chew animation ----
        head.addOrReplaceChild("mouth",
            CubeListBuilder.create().texOffs(203, 71).addBox(-2.0F, -0.0F, -4.0F, 4.0F, 1.0F, 4.0F),
            PartPose.offsetAndRotation(-0.0F, -0.0F, -10.0F, -0.0F, 0.0F, 0.0F));

        // ---- Ears, tilted outward ----
        head.addOrReplaceChild("right_ear",
            CubeListBuilder.create().texOffs(172, 71).addBox(-4.8F, -4.5F, -5.0F, 1.0F, 6.0F, 2.0F),
            PartPose.offsetAndRotation(-0.0F, -0.0F, 0.0F, -0.0F, 0.0F, 0.3054F));
        head.addOrReplaceChild("left_ear",
            CubeListBuilder.create().texOffs(179, 71).addBox(3.8F, -4.8F, -5.0F, 1.0F, 6.0F, 2.0F),
            PartPose.offsetAndRotation(-0.0F, -0.0F, 0.0F, -0.0F, 0.0F, -0.3054F));

        // These dimensions must equal the real texture size, or every texOffs lands on the wrong
        // pixels.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * All animation below uses +=, so every part is first reset to its baked pose; without the
     * reset, offsets would pile up frame after frame.
     */
    @Override
    public void setupAnim(Yak entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its baked pose; everything below adds on top of it.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Leg swing
        float swing = Mth.cos(limbSwing * WALK_RATE) * LEG_SWING * limbSwingAmount;
        // Diagonal legs move in phase (front right with back left), giving a trot; at
        // limbSwingAmount 1 each leg swings ±1.1 rad.
        front_right_leg.xRot += swing;
        back_left_leg.xRot += swing;
        front_left_leg.xRot -= swing;
        back_right_leg.xRot -= swing;

        // Slight body roll while walking
        body.zRot += Mth.sin(limbSwing * WALK_RATE) * SWAY * limbSwingAmount;

        // Tail: sway while walking, plus an irregular fidget from two multiplied sine waves
        float fidget = Mth.sin(ageInTicks * 0.09f) * Mth.sin(ageInTicks * 0.023f);
        // The fidget product stays within [-1, 1] and is halved, so a standing yak's tail moves at
        // most ±0.125 rad; at full walk speed it can reach ±0.375 rad.
        tail.zRot += (Mth.sin(limbSwing * WALK_RATE) * limbSwingAmount + 0.5f * fidget) * TAIL_SWING;

        // Idle chewing, fading out as the yak starts walking
        float still = 1.0f - Math.min(1.0f, limbSwingAmount * 4.0f);
        // still is 1 at rest and drops to 0 once limbSwingAmount reaches 0.25 (0.1 gives 0.6). The
        // chew factor stays in [0, 1], so the jaw only opens, by up to CHEW, and never swings past
        // its rest pose.
        mouth.xRot += still * CHEW * (0.5f + 0.5f * Mth.sin(ageInTicks * CHEW_RATE));

        // Head turn — clamp yaw to LOOK_LIMIT, scale back by graze
        float clampedYaw = Math.max(-LOOK_LIMIT, Math.min(LOOK_LIMIT, netHeadYaw));
        // Yaw is clamped in degrees before conversion: 60° becomes 40°, about 0.70 rad, and graze
        // 0.5 halves that. At graze 1 the head ignores look direction entirely.
        head.yRot += clampedYaw * Mth.DEG_TO_RAD * (1f - graze);
        // Pitch is not clamped; it is only scaled to 60% and faded by graze like yaw.
        head.xRot += headPitch * Mth.DEG_TO_RAD * 0.6f * (1f - graze);

        // Grazing: lower the neck and chew at double speed
        neck.xRot += graze * GRAZE;
        // This adds to the idle chew rather than replacing it, so a still, grazing yak can open
        // its jaw up to twice CHEW.
        mouth.xRot += graze * CHEW * (0.5f + 0.5f * Mth.sin(ageInTicks * CHEW_RATE * 2f));
    }

    /**
     * Splits the packed ARGB tint into 0..1 channels and repacks it; 0xFFFFFFFF gives 1.0 on every
     * channel, an untinted draw.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        float a = ((color >>> 24) & 0xFF) / 255f;
        float rFactor = ((color >> 16) & 0xFF) / 255f;
        float gFactor = ((color >> 8) & 0xFF) / 255f;
        float bFactor = (color & 0xFF) / 255f;
        root.render(poseStack, buffer, packedLight, packedOverlay,
                FastColor.ARGB32.colorFromFloat(a, rFactor, gFactor, bFactor));
    }
}
