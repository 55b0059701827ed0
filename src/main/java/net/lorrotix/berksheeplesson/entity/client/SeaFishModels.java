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
     * Holds only static factories, so it is never instantiated.
     */
    private SeaFishModels() {
    }

    /**
     * Body runs from z = -8 to 6, and the tail fin pivots at z = 6, which is its back edge.
     */
    public static LayerDefinition algaeFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.0F, -3.0F, -8.0F, 2.0F, 4.0F, 14.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        // The tail fin has zero width on x, so it is a flat plane that turns about y when the
        // model sets its angle.
        root.m_171599_("tail_fin", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171481_(0.0F, -4.0F, 0.0F, 0.0F, 5.0F, 5.0F),
                PartPose.m_171419_(0.0F, 22.0F, 6.0F));
        root.m_171599_("top_fin", CubeListBuilder.m_171558_()
                .m_171514_(42, 0).m_171481_(0.0F, -2.0F, -5.0F, 0.0F, 2.0F, 11.0F),
                PartPose.m_171419_(0.0F, 19.0F, 0.0F));
        root.m_171599_("bottom_fin", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171481_(0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 4.0F),
                PartPose.m_171419_(0.0F, 23.0F, 0.0F));
        root.m_171599_("right_fin", CubeListBuilder.m_171558_()
                .m_171514_(8, 18).m_171481_(-2.0F, 0.0F, -1.0F, 2.0F, 0.0F, 2.0F),
                PartPose.m_171423_(-1.0F, 22.0F, -4.0F, 0.0F, 0.0F, -0.7853982F));
        root.m_171599_("left_fin", CubeListBuilder.m_171558_()
                .m_171514_(16, 18).m_171481_(0.0F, 0.0F, -1.0F, 2.0F, 0.0F, 2.0F),
                PartPose.m_171423_(1.0F, 22.0F, -4.0F, 0.0F, 0.0F, 0.7853982F));
        // Every texture offset plus the size of its cube must fit in the 64 × 64 sheet given here.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static LayerDefinition ashenFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -4.0F, -5.0F, 4.0F, 6.0F, 9.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        // The jaw pivots at z = -5, the front face of the body, which runs from -5 to 4.
        root.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(26, 0).m_171481_(-2.0F, 1.0F, -1.0F, 4.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 22.0F, -5.0F));
        root.m_171599_("tail_fin", CubeListBuilder.m_171558_()
                .m_171514_(36, 0).m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 5.0F, 3.0F),
                PartPose.m_171419_(0.0F, 21.0F, 4.0F));
        root.m_171599_("top_fin", CubeListBuilder.m_171558_()
                .m_171514_(42, 0).m_171481_(0.0F, -4.0F, -4.0F, 0.0F, 4.0F, 7.0F),
                PartPose.m_171419_(0.0F, 18.0F, 0.0F));
        root.m_171599_("right_fin", CubeListBuilder.m_171558_()
                .m_171514_(0, 15).m_171481_(-3.0F, 0.0F, -1.0F, 3.0F, 0.0F, 2.0F),
                PartPose.m_171423_(-2.0F, 23.0F, -2.0F, 0.0F, 0.0F, -0.7853982F));
        root.m_171599_("left_fin", CubeListBuilder.m_171558_()
                .m_171514_(10, 15).m_171481_(0.0F, 0.0F, -1.0F, 3.0F, 0.0F, 2.0F),
                PartPose.m_171423_(2.0F, 23.0F, -2.0F, 0.0F, 0.0F, 0.7853982F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static LayerDefinition iceFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.0F, -6.0F, -5.0F, 2.0F, 6.0F, 10.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        // The snout pivot sits on the body's front face at z = -5, and the cube extends three
        // units forward from it.
        root.m_171599_("snout", CubeListBuilder.m_171558_()
                .m_171514_(24, 0).m_171481_(-1.0F, -3.0F, -3.0F, 2.0F, 2.0F, 3.0F),
                PartPose.m_171419_(0.0F, 22.0F, -5.0F));
        root.m_171599_("tail_fin", CubeListBuilder.m_171558_()
                .m_171514_(34, 0).m_171481_(0.0F, -4.0F, 0.0F, 0.0F, 8.0F, 5.0F),
                PartPose.m_171419_(0.0F, 19.0F, 5.0F));
        root.m_171599_("top_fin", CubeListBuilder.m_171558_()
                .m_171514_(44, 0).m_171481_(0.0F, -4.0F, -3.0F, 0.0F, 4.0F, 7.0F),
                PartPose.m_171419_(0.0F, 16.0F, 0.0F));
        root.m_171599_("bottom_fin", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(0.0F, 0.0F, -1.0F, 0.0F, 2.0F, 6.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        root.m_171599_("right_fin", CubeListBuilder.m_171558_()
                .m_171514_(12, 16).m_171481_(-4.0F, 0.0F, -1.0F, 4.0F, 0.0F, 3.0F),
                PartPose.m_171423_(-1.0F, 21.0F, -2.0F, 0.0F, 0.0F, -0.7853982F));
        root.m_171599_("left_fin", CubeListBuilder.m_171558_()
                .m_171514_(26, 16).m_171481_(0.0F, 0.0F, -1.0F, 4.0F, 0.0F, 3.0F),
                PartPose.m_171423_(1.0F, 21.0F, -2.0F, 0.0F, 0.0F, 0.7853982F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static LayerDefinition berkianFish() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Head, body and tail stalk share one pivot and are laid end to end along z: -8 to -3, -3
        // to 2, then 2 to 6.
        root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -5.0F, -8.0F, 4.0F, 6.0F, 5.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(18, 0).m_171481_(-2.0F, -4.0F, -3.0F, 4.0F, 5.0F, 5.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        root.m_171599_("tail_stalk", CubeListBuilder.m_171558_()
                .m_171514_(36, 0).m_171481_(-1.0F, -3.0F, 2.0F, 2.0F, 3.0F, 4.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        // The tail fin's pivot at z = 6 meets the end of the tail stalk.
        root.m_171599_("tail_fin", CubeListBuilder.m_171558_()
                .m_171514_(48, 0).m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 7.0F, 4.0F),
                PartPose.m_171419_(0.0F, 20.0F, 6.0F));
        root.m_171599_("top_fin", CubeListBuilder.m_171558_()
                .m_171514_(0, 11).m_171481_(0.0F, -3.0F, -3.0F, 0.0F, 3.0F, 8.0F),
                PartPose.m_171419_(0.0F, 19.0F, 0.0F));
        root.m_171599_("belly_fin", CubeListBuilder.m_171558_()
                .m_171514_(16, 11).m_171481_(0.0F, 0.0F, -1.0F, 0.0F, 2.0F, 7.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        root.m_171599_("right_fin", CubeListBuilder.m_171558_()
                .m_171514_(30, 11).m_171481_(-2.0F, 0.0F, -1.0F, 2.0F, 0.0F, 6.0F),
                PartPose.m_171423_(-2.0F, 22.0F, -3.0F, 0.0F, 0.0F, -0.5235988F));
        root.m_171599_("left_fin", CubeListBuilder.m_171558_()
                .m_171514_(46, 11).m_171481_(0.0F, 0.0F, -1.0F, 2.0F, 0.0F, 6.0F),
                PartPose.m_171423_(2.0F, 22.0F, -3.0F, 0.0F, 0.0F, 0.5235988F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
