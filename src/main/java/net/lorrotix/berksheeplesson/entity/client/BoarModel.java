/*
 * Builds the boar's part tree and moves it every frame. The layer puts the body and the four legs
 * directly under the root, hangs the tail and head off the body and the mouth off the head, so the
 * constructor looks children up along that same chain. Turning the body therefore carries the
 * tail, head and mouth with it, but never the legs. setupAnim resets every part to its defined
 * pose and then adds walk, tail, head and rage offsets on top, and renderToBuffer draws the whole
 * tree from the root.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.entity.Boar;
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
 * 猪のモデル. 胴体・4本の脚・尻尾・頭・口を持つ.
 * 1) 歩くと対角の脚を振り, 胴体を横に揺らす.
 * 2) 尻尾は歩行に合わせて揺れ, 静止中もゆっくり揺らぐ.
 * 3) 頭は見ている方向に向く (左右は 30° まで).
 * 4) 激怒中は頭を下げ, 口を開閉する.
 */
public class BoarModel extends EntityModel<Boar> {

    // 頭の左右の向きの限界角 [deg].
    private static final float LIMIT_ANGLE = 30.0f;
    // 歩行の周期係数.
    private static final float CHAIN_RATE = 0.75f;
    private static final float LEG_CHAIN = 1.2f;       // 脚の振り幅 [rad]
    private static final float CHAIN_ROLL = 0.04f;     // 歩行時の胴体の横揺れ
    private static final float SWISH_ROLL = 0.3f;      // 尻尾の左右の揺れ
    private static final float CHARGE_PITCH = 0.3f;    // 激怒中に頭を下げる量 [rad]
    private static final float JAW_OPEN_MAX = 0.35f;   // 激怒中に口を開く量 [rad]

    private final ModelPart body;
    private final ModelPart frontLeftLeg;
    private final ModelPart frontRightLeg;
    private final ModelPart backLeftLeg;
    private final ModelPart backRightLeg;
    private final ModelPart tail;
    private final ModelPart head;
    private final ModelPart mouth;
    private final ModelPart root;

    /**
     * The root must be baked from createBodyLayer, since every part is fetched by the child name
     * given there; tail, head and mouth are reached through body because they are defined as its
     * children, not the root's.
     */
    public BoarModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.frontLeftLeg = root.getChild("front_left_leg");
        this.frontRightLeg = root.getChild("front_right_leg");
        this.backLeftLeg = root.getChild("back_left_leg");
        this.backRightLeg = root.getChild("back_right_leg");
        this.tail = root.getChild("body").getChild("tail");
        this.head = root.getChild("body").getChild("head");
        this.mouth = root.getChild("body").getChild("head").getChild("mouth");
    }

    /**
     * Model units grow downward in Y: each leg pivots at y 19 and its box runs 5 units down to y
     * 24, while the body's boxes rise up to 13 units above the same height.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Body pivot sits at (0, 19, 2); its two main boxes span z -10..0 and 0..10 around it, so
        // in root space the body runs from z -8 to 12.
        PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -11.0F, -10.0F, 12.0F, 11.0F, 10.0F)
                .texOffs(45, 0).addBox(-5.0F, -9.0F, 0.0F, 10.0F, 9.0F, 10.0F)
                .texOffs(0, 22).addBox(-4.0F, -10.0F, 0.0F, 8.0F, 1.0F, 9.0F)
                .texOffs(54, 33).addBox(-1.0F, -13.0F, -10.0F, 2.0F, 2.0F, 4.0F)
                .texOffs(67, 33).addBox(-1.0F, -13.0F, -6.0F, 2.0F, 2.0F, 4.0F)
                .texOffs(41, 42).addBox(-1.0F, -12.0F, -2.0F, 2.0F, 1.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 19.0F, 2.0F, -0.0F, 0.0F, 0.0F));

        // Each leg's pivot is at the top of its box, so an xRot swings it about the hip; positive
        // x is the left side, front legs sit at z -6 and back legs at z 10.
        partdefinition.addOrReplaceChild("front_left_leg", CubeListBuilder.create().texOffs(20, 33).addBox(-1.0F, -0.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(5.0F, 19.0F, -6.0F, -0.0F, 0.0F, 0.0F));

        partdefinition.addOrReplaceChild("front_right_leg", CubeListBuilder.create().texOffs(11, 33).addBox(-1.0F, -0.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(-5.0F, 19.0F, -6.0F, -0.0F, 0.0F, 0.0F));

        partdefinition.addOrReplaceChild("back_left_leg", CubeListBuilder.create().texOffs(29, 33).addBox(-1.0F, -0.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(4.0F, 19.0F, 10.0F, -0.0F, 0.0F, 0.0F));

        partdefinition.addOrReplaceChild("back_right_leg", CubeListBuilder.create().texOffs(38, 33).addBox(-1.0F, -0.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(-4.0F, 19.0F, 10.0F, -0.0F, 0.0F, 0.0F));

        // The tail pivots at the body's rear (z 12 in body space) with a resting back tilt of
        // 0.3054 rad, and its boxes rise from that pivot, so a zRot sways it sideways about its
        // base.
        body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(47, 33).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 1.0F)
                .texOffs(113, 33).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.offsetAndRotation(-0.0F, -2.0F, 12.0F, 0.3054F, 0.0F, 0.0F));

        // The head pivots at the body's front face, 7 units above the body pivot, and its boxes
        // reach forward to z -14, so yRot and xRot turn it about the neck.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(86, 0).addBox(-4.0F, -4.0F, -5.0F, 8.0F, 10.0F, 6.0F)
                .texOffs(60, 22).addBox(-4.0F, -3.0F, -7.0F, 8.0F, 7.0F, 2.0F)
                .texOffs(81, 22).addBox(-3.0F, -1.0F, -10.0F, 6.0F, 5.0F, 3.0F)
                .texOffs(80, 33).addBox(-3.0F, 1.0F, -13.0F, 6.0F, 3.0F, 3.0F)
                .texOffs(50, 42).addBox(-2.0F, 2.0F, -14.0F, 4.0F, 2.0F, 1.0F)
                .texOffs(100, 22).addBox(-1.0F, -6.0F, -5.0F, 2.0F, 2.0F, 6.0F)
                .texOffs(0, 42).addBox(-1.0F, -5.0F, -7.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(117, 22).addBox(4.0F, -0.0F, -4.0F, 1.0F, 4.0F, 4.0F)
                .texOffs(0, 33).addBox(-5.0F, -0.0F, -4.0F, 1.0F, 4.0F, 4.0F)
                .texOffs(9, 42).addBox(4.0F, -2.0F, -6.0F, 1.0F, 2.0F, 2.0F)
                .texOffs(16, 42).addBox(-5.0F, -2.0F, -6.0F, 1.0F, 2.0F, 2.0F), PartPose.offsetAndRotation(-0.0F, -7.0F, -10.0F, -0.0F, 0.0F, 0.0F));

        // The mouth's boxes extend forward (-z) from its pivot; because Y grows downward, a
        // positive xRot swings that front end down, which opens the jaw.
        head.addOrReplaceChild("mouth", CubeListBuilder.create().texOffs(35, 22).addBox(-2.0F, -0.0F, -8.0F, 4.0F, 2.0F, 8.0F)
                .texOffs(81, 42).addBox(-2.0F, -0.0F, -9.0F, 4.0F, 1.0F, 1.0F)
                .texOffs(23, 42).addBox(2.0F, -0.0F, -7.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(32, 42).addBox(-4.0F, -0.0F, -7.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(99, 33).addBox(4.0F, -2.0F, -7.0F, 1.0F, 3.0F, 2.0F)
                .texOffs(106, 33).addBox(-5.0F, -2.0F, -7.0F, 1.0F, 3.0F, 2.0F)
                .texOffs(61, 42).addBox(4.0F, -4.0F, -7.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(66, 42).addBox(-5.0F, -4.0F, -7.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(71, 42).addBox(4.0F, -5.0F, -6.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(76, 42).addBox(-5.0F, -5.0F, -6.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(92, 42).addBox(4.0F, -5.0F, -5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(97, 42).addBox(-5.0F, -5.0F, -5.0F, 1.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(-0.0F, 4.0F, -5.0F, -0.0F, 0.0F, 0.0F));
        // The texOffs values above are pixel corners in this 128 x 128 texture.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    @Override
    public void setupAnim(Boar entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores each part to its createBodyLayer pose; every step below adds with +=, so
        // without the reset the offsets would pile up frame after frame, and with it the tail
        // keeps its resting tilt as the base.
        root.getAllParts().forEach(ModelPart::resetPose);
        // 1) 対角の脚: 前右と後左を, 前左と後右に対して逆位相に振る.
        //    limbSwingAmount が 0 のときは静止する.
        float swing = Mth.cos(limbSwing * CHAIN_RATE) * LEG_CHAIN * limbSwingAmount;
        // Example: cos = 1 and limbSwingAmount 0.5 give swing 0.6, so front right and back left go
        // to +0.6 rad while the other pair goes to -0.6 rad.
        frontRightLeg.xRot += swing;
        backLeftLeg.xRot += swing;
        frontLeftLeg.xRot -= swing;
        backRightLeg.xRot -= swing;
        // Uses sin where the legs use cos, so the roll peaks a quarter cycle later, when the legs
        // pass upright; at full limbSwingAmount it stays within ±0.04 rad.
        body.zRot += Mth.sin(limbSwing * CHAIN_RATE) * CHAIN_ROLL * limbSwingAmount;
        // 2) 尻尾: 歩行の倍の速さで左右に振り, 2つの sin を掛けたゆっくりした揺らぎを加える.
        float noise = Mth.sin(ageInTicks * 0.11f) * Mth.sin(ageInTicks * 0.031f);
        // At rest the tail sways at most ±0.6 × 0.3 = ±0.18 rad; a full walk adds up to ±0.3, for
        // a total bound of ±0.48 rad.
        tail.zRot += (Mth.sin(limbSwing * CHAIN_RATE * 2.0f) * limbSwingAmount + 0.6f * noise) * SWISH_ROLL;

        // 3) 頭: 左右は LIMIT_ANGLE までに制限し, 上下は半分だけ追従する.
        float yaw = Math.max(-LIMIT_ANGLE, Math.min(LIMIT_ANGLE, netHeadYaw));
        head.yRot += yaw * Mth.DEG_TO_RAD;
        // Example: headPitch 40° turns the head down by 20°, about 0.349 rad.
        head.xRot += headPitch * Mth.DEG_TO_RAD * 0.5f;

        // 4) 激怒中は頭を下げ, 口を開閉する.
        boolean enraged = entity.isAggressive();
        if (enraged) {
            // Added after look tracking, so with headPitch 0 an enraged boar holds its head 0.3
            // rad lower.
            head.xRot += CHARGE_PITCH;
            // The factor runs from 0.5 to 1.0, so the jaw opens between 0.175 and 0.35 rad and
            // repeats about every 10.5 ticks.
            mouth.xRot += JAW_OPEN_MAX * (0.75f + 0.25f * Mth.sin(ageInTicks * 0.6f));
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Splits the packed int into four 0..1 channels, top byte first, and repacks them with
        // colorFromFloat; 0xFFFFFFFF gives 1.0 in every channel.
        root.render(poseStack, buffer, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat((color >> 24 & 255) / 255.0F, (color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F));
    }
}
