// Stand-in for Minecraft's BannerRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class BannerRenderer implements BlockEntityRenderer<BannerBlockEntity> {
    /** Nothing is drawn in the stand-in (berksheepmod's banner mixin targets this). */
    @Override
    public void render(BannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("flag", CubeListBuilder.create().texOffs(0, 0).addBox(-10.0F, 0.0F, -2.0F, 20.0F,
                40.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("pole", CubeListBuilder.create().texOffs(44, 0).addBox(-1.0F, -30.0F, -1.0F, 2.0F,
                42.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("bar", CubeListBuilder.create().texOffs(0, 42).addBox(-10.0F, -32.0F, -1.0F, 20.0F,
                2.0F, 2.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Draws the base part in its material; the pattern layers are texture work and are not drawn here. */
    public static void renderPatterns(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            int packedOverlay, ModelPart part, Material material, boolean banner, DyeColor baseColor,
            BannerPatternLayers patterns, boolean glint) {
        // This stub draws into the atlas's plain entitySolid buffer, so UVs are not mapped into
        // the base sprite, and baseColor and glint are ignored; Minecraft draws through the
        // material's sprite and adds a foil buffer for glint.
        part.render(poseStack, buffers.getBuffer(RenderType.entitySolid(material.atlasLocation())), packedLight,
                packedOverlay);
    }
}
