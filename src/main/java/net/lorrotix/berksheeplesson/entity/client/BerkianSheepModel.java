/*
 * Builds and animates a sheep model whose parts fall into three groups: the bare animal, the
 * fleece and three ranked dye patches. It draws each group in its own pass by toggling every
 * part's visible flag. createBodyLayer defines the mesh whose part names the constructor looks up.
 * Each frame, prepareMobModel reads the grazing and chewing amounts, and setupAnim copies each
 * wool area's dye tint and the shorn flag from the entity, then poses the legs, neck, head and
 * jaw. renderToBuffer or renderPaint then draws, and both end by making every part visible again.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.paint.client.PaintableModel;
import net.lorrotix.berksheeplesson.util.Colours;
import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

/**
 * The Berkian sheep model.
 *
 * {@link #renderToBuffer} draws the bare animal, then the fleece in its own tint, then each
 * painted patch in its tint, and finally leaves every part visible again.
 * {@link #renderPaint} draws the visible parts untinted.
 */
public class BerkianSheepModel extends AgeableListModel<BerkianSheep> implements PaintableModel {
    // Legs.
    private final ModelPart leg_front_left;
    private final ModelPart leg_front_right;
    private final ModelPart leg_back_left;
    private final ModelPart leg_back_right;

    // Body.
    private final ModelPart torso;
    private final ModelPart tail;
    private final ModelPart wool_tail;

    // Fleece.
    private final ModelPart wool_core;
    private final ModelPart wool_top;
    private final ModelPart wool_rump;
    private final ModelPart wool_brisket;
    private final ModelPart wool_flank_left;
    private final ModelPart wool_flank_right;

    // Head.
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart mouth;
    private final ModelPart right_ear;
    private final ModelPart left_ear;

    // Dyeable patches, ranks 1 to 3.
    private final ModelPart paint_1;
    private final ModelPart paint_2;
    private final ModelPart paint_3;

    /** Every part; only ever toggled visible/hidden. */
    private final List<ModelPart> everything;
    /**
     * Parts drawn with the fleece tint in their own pass; none of them are drawn while shorn is
     * true.
     */
    private final List<ModelPart> fleece;
    /**
     * Parts drawn in the caller's colour alone; head, mouth and ears are listed so only() can set
     * their flags, but they are drawn only through their parent neck.
     */
    private final List<ModelPart> animal;
    /** Patch parts per patch rank. */
    private final Map<Integer, List<ModelPart>> paint;

    /** Per-area tint for this entity this frame. Null = unpainted. */
    private final float[][] tint = WoolArea.unpainted();
    /**
     * Copied from the entity in setupAnim; while true, neither the fleece nor any patch is drawn
     * by either render method.
     */
    private boolean shorn;

    /** 0 standing -> 1 head on the ground. Set in {@link #prepareMobModel}. */
    private float graze;
    /** Jaw chew amount, set in {@link #prepareMobModel}. */
    private float chewing;

    /**
     * Looks up each part by the exact name given in createBodyLayer, so renaming a part means
     * changing both places. Head, mouth and ears are fetched from their parents because they are
     * nested there, not under the root.
     */
    public BerkianSheepModel(ModelPart root) {
        this.leg_front_left = root.getChild("leg_front_left");
        this.leg_front_right = root.getChild("leg_front_right");
        this.leg_back_left = root.getChild("leg_back_left");
        this.leg_back_right = root.getChild("leg_back_right");

        this.torso = root.getChild("torso");
        this.tail = root.getChild("tail");
        this.wool_tail = root.getChild("wool_tail");

        this.wool_core = root.getChild("wool_core");
        this.wool_top = root.getChild("wool_top");
        this.wool_rump = root.getChild("wool_rump");
        this.wool_brisket = root.getChild("wool_brisket");
        this.wool_flank_left = root.getChild("wool_flank_left");
        this.wool_flank_right = root.getChild("wool_flank_right");

        this.neck = root.getChild("neck");
        this.head = neck.getChild("head");
        this.mouth = head.getChild("mouth");
        this.right_ear = head.getChild("right_ear");
        this.left_ear = head.getChild("left_ear");

        this.paint_1 = root.getChild("dyeable_1");
        this.paint_2 = root.getChild("dyeable_2");
        this.paint_3 = root.getChild("dyeable_3");

        // Holds all 21 parts, nested ones included, because only() sets flags solely on parts in
        // this list.
        this.everything = List.of(leg_front_left, leg_front_right, leg_back_left, leg_back_right,
                torso, tail, wool_tail, wool_core, wool_top, wool_rump, wool_brisket,
                wool_flank_left, wool_flank_right, neck, head, mouth, right_ear, left_ear,
                paint_1, paint_2, paint_3);
        this.fleece = List.of(wool_tail, wool_core, wool_top, wool_rump, wool_brisket,
                wool_flank_left, wool_flank_right);
        this.animal = List.of(leg_front_left, leg_front_right, leg_back_left, leg_back_right,
                torso, tail, neck, head, mouth, right_ear, left_ear);
        // Maps a patch rank to its parts; a rank other than 1, 2 or 3 gets null from get, and both
        // render methods skip it.
        this.paint = Map.of(1, List.of(paint_1), 2, List.of(paint_2), 3, List.of(paint_3));
    }

    /**
     * Defines the mesh on a 128 by 128 texture. Most body parts are offset to y 24 with boxes at
     * negative y, so their boxes are measured upward from that offset.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition all = mesh.getRoot();

        all.addOrReplaceChild("leg_front_left", CubeListBuilder.create()
                        .texOffs(0, 68).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(3.0F, 19.0F, -5.0F));
        all.addOrReplaceChild("leg_front_right", CubeListBuilder.create()
                        .texOffs(8, 68).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(-3.0F, 19.0F, -5.0F));
        all.addOrReplaceChild("leg_back_left", CubeListBuilder.create()
                        .texOffs(16, 68).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(3.0F, 19.0F, 4.0F));
        all.addOrReplaceChild("leg_back_right", CubeListBuilder.create()
                        .texOffs(24, 68).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(-3.0F, 19.0F, 4.0F));

        all.addOrReplaceChild("torso", CubeListBuilder.create()
                        .texOffs(60, 0)
                        .addBox(-4.0F, -15.0F, -7.0F, 8.0F, 10.0F, 14.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // A short tail with a puff of wool over it.
        all.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(44, 68)
                        .addBox(-1.0F, -2.0F, 0.0F, 2.0F, 5.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 7.0F, 0.6545F, 0.0F, 0.0F));

        // Uses the same offset and rotation as the tail, so this box follows the tail's angle. It
        // starts at y 3, where the tail box ends, and reaches 4 units past the tail tip.
        all.addOrReplaceChild("wool_tail", CubeListBuilder.create()
                        .texOffs(68, 68)
                        .addBox(-1.0F, 3.0F, 0.0F, 2.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 7.0F, 0.6545F, 0.0F, 0.0F));

        // ---- Fleece ---------------------------------------------------------------------------
        all.addOrReplaceChild("wool_core", CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-6.0F, -16.0F, -9.0F, 12.0F, 12.0F, 18.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        // A capping layer along the crest.
        all.addOrReplaceChild("wool_top", CubeListBuilder.create()
                        .texOffs(60, 30)
                        .addBox(-4.0F, -18.0F, -7.0F, 8.0F, 2.0F, 14.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        all.addOrReplaceChild("wool_rump", CubeListBuilder.create()
                        .texOffs(66, 52)
                        .addBox(-4.0F, -14.0F, 9.0F, 8.0F, 8.0F, 2.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        all.addOrReplaceChild("wool_brisket", CubeListBuilder.create()
                        .texOffs(94, 52)
                        .addBox(-3.0F, -12.0F, -11.0F, 6.0F, 6.0F, 2.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        all.addOrReplaceChild("wool_flank_left", CubeListBuilder.create()
                        .texOffs(0, 30)
                        .addBox(6.0F, -14.0F, -7.0F, 1.0F, 8.0F, 14.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        all.addOrReplaceChild("wool_flank_right", CubeListBuilder.create()
                        .texOffs(30, 30)
                        .addBox(-7.0F, -14.0F, -7.0F, 1.0F, 8.0F, 14.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The neck is the parent of head, and through head of mouth and ears, so the rotation and
        // lowering applied to it in setupAnim move the whole head.
        PartDefinition neck = all.addOrReplaceChild("neck", CubeListBuilder.create()
                        .texOffs(86, 52)
                        .addBox(-1.0F, -8.2F, -1.2F, 2.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 15.0F, -6.0F, 0.6109F, 0.0F, 0.0F));

        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(50, 68).addBox(-2.0F, -0.3F, -3.9F, 4.0F, 1.0F, 5.0F)
                        .texOffs(40, 52).addBox(-2.0F, -2.3F, -7.9F, 4.0F, 2.0F, 9.0F)
                        .texOffs(0, 75).addBox(1.0F, -3.3F, -1.9F, 2.0F, 2.0F, 2.0F)
                        .texOffs(74, 68).addBox(-1.0F, -3.3F, -7.9F, 2.0F, 1.0F, 4.0F)
                        .texOffs(8, 75).addBox(-3.0F, -3.3F, -1.9F, 2.0F, 2.0F, 2.0F)
                        .texOffs(86, 68).addBox(-2.0F, -1.3F, 0.1F, 1.0F, 1.0F, 4.0F)
                        .texOffs(96, 68).addBox(1.0F, -1.3F, 0.1F, 1.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(-0.0F, -8.6F, -0.1F, 0.5236F, 0.0F, 0.0F));
        head.addOrReplaceChild("mouth", CubeListBuilder.create()
                        .texOffs(106, 68).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(-0.0F, 0.8F, -4.0F, -0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                        .texOffs(32, 68).addBox(-3.2F, -1.2F, -1.0F, 1.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-0.0F, -0.0F, 0.0F, -1.1286F, 0.158F, 0.0744F));
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                        .texOffs(38, 68).addBox(2.2F, -1.2F, -1.0F, 1.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-0.0F, -0.0F, 0.0F, -1.1286F, -0.158F, -0.0744F));

        // Dyeable patches: flat plates on both flanks, slightly inflated so they sit over the fleece.
        all.addOrReplaceChild("dyeable_1", CubeListBuilder.create()
                        .texOffs(110, 52).addBox(-7.0F, -12.0F, -2.0F, 0, 4, 4, new CubeDeformation(0.06F))
                        .texOffs(118, 52).addBox(7.0F, -12.0F, -2.0F, 0, 4, 4, new CubeDeformation(0.06F)),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        // Each rank is a pair of zero-width plates on the planes x = 7 and x = -7, inflated by
        // 0.06, 0.04 or 0.02. This puts their outer faces at 7.06, 7.04 and 7.02. Where a smaller
        // plate overlaps a larger one, the two therefore sit at distinct depths, with the smallest
        // outermost.
        all.addOrReplaceChild("dyeable_2", CubeListBuilder.create()
                        .texOffs(16, 52).addBox(7.0F, -13.0F, -3.0F, 0, 6, 6, new CubeDeformation(0.04F))
                        .texOffs(28, 52).addBox(-7.0F, -13.0F, -3.0F, 0, 6, 6, new CubeDeformation(0.04F)),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        all.addOrReplaceChild("dyeable_3", CubeListBuilder.create()
                        .texOffs(104, 30).addBox(-7.0F, -14.0F, -4.0F, 0, 8, 8, new CubeDeformation(0.02F))
                        .texOffs(0, 52).addBox(7.0F, -14.0F, -4.0F, 0, 8, 8, new CubeDeformation(0.02F)),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Only the neck is returned; head, mouth and ears are drawn as its children.
     */
    @Override
    protected Iterable<ModelPart> headParts() {
        return List.of(this.neck);
    }

    /**
     * Lists every other top-level part; in each pass, the visible flags set by only() decide which
     * of these are actually drawn.
     */
    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(
                this.leg_front_left,
                this.leg_front_right,
                this.leg_back_left,
                this.leg_back_right,
                this.torso,
                this.tail,

                this.wool_tail,
                this.wool_core,
                this.wool_top,
                this.wool_rump,
                this.wool_brisket,
                this.wool_flank_left,
                this.wool_flank_right,

                this.paint_1,
                this.paint_2,
                this.paint_3
        );
    }

    /**
     * Splits the packed ARGB colour into 0 to 1 floats so each pass can multiply red, green and
     * blue by a tint. For example, 0xFF808080 with a fleece tint of (1, 0.5, 0) gives about
     * (0.502, 0.251, 0) at alpha 1.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int packedColour) {
        float red = ((packedColour >> 16) & 0xFF) / 255.0F;
        float green = ((packedColour >> 8) & 0xFF) / 255.0F;
        float blue = (packedColour & 0xFF) / 255.0F;
        float alpha = ((packedColour >>> 24) & 0xFF) / 255.0F;

        // 1. The bare animal in the given colour.
        only(animal);
        // Each super call walks all head and body parts, but hidden parts are skipped, so this
        // pass leaves out the fleece and patches.
        super.renderToBuffer(pose, buffer, light, overlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));

        // 2. Fleece in its own tint, then each painted patch in its tint.
        if (!shorn) {
            // Tint entries 0, 1 and 2 scale red, green and blue in that order.
            float[] coat = tint[WoolArea.FLEECE.ordinal()];
            only(fleece);
            super.renderToBuffer(pose, buffer, light, overlay,
                    FastColor.ARGB32.colorFromFloat(alpha, red * coat[0], green * coat[1], blue * coat[2]));

            for (WoolArea area : WoolArea.PATCHES) {
                float[] cloth = tint[area.ordinal()];
                List<ModelPart> parts = paint.get(area.rank());
                // An area with no dye, or whose rank maps to no parts, adds no pass.
                if (cloth == null || parts == null) {
                    continue;
                }
                only(parts);
                super.renderToBuffer(pose, buffer, light, overlay,
                        FastColor.ARGB32.colorFromFloat(alpha, red * cloth[0], green * cloth[1], blue * cloth[2]));
            }
        }

        // 3. Leave every part visible again.
        only(everything);
    }

    /** Draws the animal, the fleece unless shorn and the painted patches, all untinted. */
    @Override
    public void renderPaint(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        // Gathers the same parts renderToBuffer would draw across its passes, then draws them in a
        // single pass with opaque white. The texture therefore shows with no caller colour or tint
        // applied.
        List<ModelPart> shown = new ArrayList<>(animal);
        if (!shorn) {
            shown.addAll(fleece);
            for (WoolArea area : WoolArea.PATCHES) {
                List<ModelPart> parts = paint.get(area.rank());
                if (tint[area.ordinal()] != null && parts != null) {
                    shown.addAll(parts);
                }
            }
        }
        only(shown);
        super.renderToBuffer(pose, buffer, light, overlay, FastColor.ARGB32.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F));
        // Restores full visibility so the parts are not left hidden for later drawing with this
        // model.
        only(everything);
    }

    /** Show exactly the given parts, hide the rest. */
    private void only(List<ModelPart> shown) {
        // Loops over everything rather than over shown, so any part not in shown is hidden; a part
        // missing from everything would keep its previous flag.
        for (ModelPart part : everything) {
            part.visible = shown.contains(part);
        }
    }

    /** Applies the neck, head and mouth transforms to the given pose. */
    public void chewAnchor(PoseStack pose) {
        // Applies the transforms parent first, matching the nesting neck, then head, then mouth,
        // so the pose ends at the jaw. The result reflects whatever pose setupAnim last set.
        neck.translateAndRotate(pose);
        head.translateAndRotate(pose);
        mouth.translateAndRotate(pose);
    }

    @Override
    public void prepareMobModel(BerkianSheep entity, float limbSwing, float limbSwingAmount, float partialTick) {
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        // Both amounts are read here because this call has partialTick, while setupAnim runs later
        // without it and uses them to pose the neck, head and jaw.
        this.graze = entity.getHeadEatPositionScale(partialTick);
        this.chewing = entity.chewAmount(partialTick);
    }

    @Override
    public void setupAnim(BerkianSheep entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The model instance serves every sheep its renderer draws, so each area's tint is
        // rewritten for the current entity, with null where it has no dye. Otherwise another
        // sheep's colours would carry over.
        for (WoolArea area : WoolArea.values()) {
            DyeColor colour = entity.tintOf(area);
            tint[area.ordinal()] = colour == null ? null : Colours.dye(colour);
        }
        this.shorn = entity.isSheared();

        float yRot = netHeadYaw * ((float) Math.PI / 180F);
        float xRot = headPitch * ((float) Math.PI / 180F);
        // Front-left and back-right follow legX; the other diagonal follows legX2, whose phase is
        // shifted by pi so it equals minus legX. At limbSwing 0 and amount 1 these are 1.4 and
        // -1.4 radians.
        float legX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        float legX2 = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;

        // resetPose returns each part to its layer-defined pose, so the += changes below start
        // fresh each frame instead of accumulating.
        this.leg_front_left.resetPose();
        this.leg_front_left.xRot += legX;
        this.leg_front_right.resetPose();
        this.leg_front_right.xRot += legX2;
        this.leg_back_left.resetPose();
        this.leg_back_left.xRot += legX2;
        this.leg_back_right.resetPose();
        this.leg_back_right.xRot += legX;

        // Grazing tips the neck down and lowers it.
        this.neck.resetPose();
        // At graze 1 the neck tips a further 0.5 radians and drops 4 units; at graze 0.5 it does
        // half of each.
        this.neck.xRot += 0.5F * this.graze;
        this.neck.y += 4.0F * this.graze;

        // Head look fades out while grazing.
        float lookAmount = 1.0F - this.graze;
        this.head.resetPose();
        this.head.yRot += yRot * lookAmount;
        this.head.xRot += xRot * lookAmount;

        // The jaw opens and closes while grazing or chewing.
        this.mouth.resetPose();
        // The factor 0.5 - 0.5·cos stays between 0 and 1, so the jaw swings between 0 and 0.3·chew
        // radians. It repeats about every 7 ticks (2π / 0.9).
        float chew = Math.max(this.graze, this.chewing);
        this.mouth.xRot += 0.3F * chew * (0.5F - 0.5F * Mth.cos(ageInTicks * 0.9F));
    }
}
