/*
 * Four static factories each build a fresh fish mesh of named cuboids and return it as a
 * LayerDefinition, with nothing cached or shared between calls. In each model the tail_fin pivot
 * sits on the rear face of the part in front of it, so turning the fin about y swings it from that
 * hinge. Each left and right fin pair differs only in the signs of its x extent, x offset and z
 * rotation. Fins with a zero size on one axis are flat planes.
 */
package net.lorrotix.berksheeplesson.entity.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for the four sea fish, each on a 64 × 64 texture sheet. Every model has a
 * "tail_fin" part, which {@link SeaFishModel} animates.
 */
public final class SeaFishModels {
    /**
     * The constructor is private so that only the static factories are used.
     */
    private SeaFishModels() {
    }

    public static LayerDefinition algaeFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // A 2×4×14 box takes 2·(14+2) = 32 by 14+4 = 18 texels of UV from (0,0), which is why the
        // tail starts at u 32 and the lower fins start at v 18.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0F, -3.0F, -8.0F, 2.0F, 4.0F, 14.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        // The body runs from z −8 to 6, so this pivot at z 6 is its rear face.
        root.addOrReplaceChild("tail_fin", CubeListBuilder.create()
                .texOffs(32, 0).addBox(0.0F, -4.0F, 0.0F, 0.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 22.0F, 6.0F));
        // Starting at u 42 with a UV width of 2·11 = 22, the top fin ends exactly at the sheet
        // edge, u 64; a longer fin would need a different offset.
        root.addOrReplaceChild("top_fin", CubeListBuilder.create()
                .texOffs(42, 0).addBox(0.0F, -2.0F, -5.0F, 0.0F, 2.0F, 11.0F),
                PartPose.offset(0.0F, 19.0F, 0.0F));
        root.addOrReplaceChild("bottom_fin", CubeListBuilder.create()
                .texOffs(0, 18).addBox(0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 4.0F),
                PartPose.offset(0.0F, 23.0F, 0.0F));
        root.addOrReplaceChild("right_fin", CubeListBuilder.create()
                .texOffs(8, 18).addBox(-2.0F, 0.0F, -1.0F, 2.0F, 0.0F, 2.0F),
                PartPose.offsetAndRotation(-1.0F, 22.0F, -4.0F, 0.0F, 0.0F, -0.7853982F));
        root.addOrReplaceChild("left_fin", CubeListBuilder.create()
                .texOffs(16, 18).addBox(0.0F, 0.0F, -1.0F, 2.0F, 0.0F, 2.0F),
                PartPose.offsetAndRotation(1.0F, 22.0F, -4.0F, 0.0F, 0.0F, 0.7853982F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static LayerDefinition ashenFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body uses 2·(9+4) = 26 by 9+6 = 15 texels of UV, so the jaw starts at u 26 and the
        // side fins start at v 15.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, -4.0F, -5.0F, 4.0F, 6.0F, 9.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(26, 0).addBox(-2.0F, 1.0F, -1.0F, 4.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, 22.0F, -5.0F));
        // The body runs from z −5 to 4, which matches this pivot at z 4.
        root.addOrReplaceChild("tail_fin", CubeListBuilder.create()
                .texOffs(36, 0).addBox(0.0F, -3.0F, 0.0F, 0.0F, 5.0F, 3.0F),
                PartPose.offset(0.0F, 21.0F, 4.0F));
        root.addOrReplaceChild("top_fin", CubeListBuilder.create()
                .texOffs(42, 0).addBox(0.0F, -4.0F, -4.0F, 0.0F, 4.0F, 7.0F),
                PartPose.offset(0.0F, 18.0F, 0.0F));
        root.addOrReplaceChild("right_fin", CubeListBuilder.create()
                .texOffs(0, 15).addBox(-3.0F, 0.0F, -1.0F, 3.0F, 0.0F, 2.0F),
                PartPose.offsetAndRotation(-2.0F, 23.0F, -2.0F, 0.0F, 0.0F, -0.7853982F));
        root.addOrReplaceChild("left_fin", CubeListBuilder.create()
                .texOffs(10, 15).addBox(0.0F, 0.0F, -1.0F, 3.0F, 0.0F, 2.0F),
                PartPose.offsetAndRotation(2.0F, 23.0F, -2.0F, 0.0F, 0.0F, 0.7853982F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static LayerDefinition iceFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0F, -6.0F, -5.0F, 2.0F, 6.0F, 10.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        // The box spans z −3 to 0 around a pivot at z −5, which places the snout at z −8 to −5,
        // just ahead of the body's front face.
        root.addOrReplaceChild("snout", CubeListBuilder.create()
                .texOffs(24, 0).addBox(-1.0F, -3.0F, -3.0F, 2.0F, 2.0F, 3.0F),
                PartPose.offset(0.0F, 22.0F, -5.0F));
        // The pivot at z 5 meets the body's rear face (the body spans z −5 to 5), and the 8-tall
        // fin spans y 15 to 23.
        root.addOrReplaceChild("tail_fin", CubeListBuilder.create()
                .texOffs(34, 0).addBox(0.0F, -4.0F, 0.0F, 0.0F, 8.0F, 5.0F),
                PartPose.offset(0.0F, 19.0F, 5.0F));
        root.addOrReplaceChild("top_fin", CubeListBuilder.create()
                .texOffs(44, 0).addBox(0.0F, -4.0F, -3.0F, 0.0F, 4.0F, 7.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        root.addOrReplaceChild("bottom_fin", CubeListBuilder.create()
                .texOffs(0, 16).addBox(0.0F, 0.0F, -1.0F, 0.0F, 2.0F, 6.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("right_fin", CubeListBuilder.create()
                .texOffs(12, 16).addBox(-4.0F, 0.0F, -1.0F, 4.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-1.0F, 21.0F, -2.0F, 0.0F, 0.0F, -0.7853982F));
        root.addOrReplaceChild("left_fin", CubeListBuilder.create()
                .texOffs(26, 16).addBox(0.0F, 0.0F, -1.0F, 4.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(1.0F, 21.0F, -2.0F, 0.0F, 0.0F, 0.7853982F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static LayerDefinition berkianFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head, body and tail_stalk share the pivot (0, 22, 0), and their boxes follow one another
        // along z: −8 to −3, −3 to 2, and 2 to 6. The tail_fin at z 6 therefore hangs off the end
        // of the stalk.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, -5.0F, -8.0F, 4.0F, 6.0F, 5.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(18, 0).addBox(-2.0F, -4.0F, -3.0F, 4.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("tail_stalk", CubeListBuilder.create()
                .texOffs(36, 0).addBox(-1.0F, -3.0F, 2.0F, 2.0F, 3.0F, 4.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("tail_fin", CubeListBuilder.create()
                .texOffs(48, 0).addBox(0.0F, -3.0F, 0.0F, 0.0F, 7.0F, 4.0F),
                PartPose.offset(0.0F, 20.0F, 6.0F));
        // The second texture row starts at v 11, the head's UV height of 5+6. The four fins on it
        // fill u 0 to 61 with widths of 16, 14, 16 and 16.
        root.addOrReplaceChild("top_fin", CubeListBuilder.create()
                .texOffs(0, 11).addBox(0.0F, -3.0F, -3.0F, 0.0F, 3.0F, 8.0F),
                PartPose.offset(0.0F, 19.0F, 0.0F));
        root.addOrReplaceChild("belly_fin", CubeListBuilder.create()
                .texOffs(16, 11).addBox(0.0F, 0.0F, -1.0F, 0.0F, 2.0F, 7.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("right_fin", CubeListBuilder.create()
                .texOffs(30, 11).addBox(-2.0F, 0.0F, -1.0F, 2.0F, 0.0F, 6.0F),
                PartPose.offsetAndRotation(-2.0F, 22.0F, -3.0F, 0.0F, 0.0F, -0.5235988F));
        root.addOrReplaceChild("left_fin", CubeListBuilder.create()
                .texOffs(46, 11).addBox(0.0F, 0.0F, -1.0F, 2.0F, 0.0F, 6.0F),
                PartPose.offsetAndRotation(2.0F, 22.0F, -3.0F, 0.0F, 0.0F, 0.5235988F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
