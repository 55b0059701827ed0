/*
 * Builds an AzureLib block entity renderer for the sheep bucket from a fixed model and texture,
 * with an animator provider that returns null; whether it is drawn on screen is judged by the
 * block entity's own bounding box.
 */
package net.lorrotix.berksheeplesson.block.client;

import mod.azure.azurelib.common.render.block.AzBlockEntityRenderer;
import mod.azure.azurelib.common.render.block.AzBlockEntityRendererConfig;

import net.lorrotix.berksheeplesson.block.entity.SheepBucketBlockEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

/**
 * Draws the sheep bucket's model, without animations.
 */
public class SheepBucketRenderer extends AzBlockEntityRenderer<SheepBucketBlockEntity> {

    public static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "berksheepmod", "geo/block/sheep_bucket.geo.json");

    /**
     * Also read by the sheep launcher renderer, which draws its bucket bone with this same
     * texture.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "berksheepmod", "textures/block/sheep_bucket.png");

    /**
     * Built once and shared; cutout draws each texel fully opaque or not at all.
     */
    private static final RenderType LAYER = RenderType.entityCutout(TEXTURE);

    public SheepBucketRenderer(BlockEntityRendererProvider.Context context) {
        super(AzBlockEntityRendererConfig.builder(MODEL, TEXTURE)
                .setAnimatorProvider(() -> null)
                .setRenderType(LAYER)
                .build());
    }

    @Override
    public AABB getRenderBoundingBox(SheepBucketBlockEntity blockEntity) {
        // Culling uses the block entity's box, so that box must cover the whole model.
        return blockEntity.getRenderBoundingBox();
    }
}
