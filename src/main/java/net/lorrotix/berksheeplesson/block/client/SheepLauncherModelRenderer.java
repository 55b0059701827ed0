package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzLayerRenderer;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.block.AzBlockEntityModelRenderer;
import mod.azure.azurelib.common.render.block.AzBlockEntityRendererPipeline;

import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.client.renderer.LevelRenderer;

/**
 * Draws the sheep launcher's bones, lighting the turret from the block above
 * the launcher and restoring the vertex consumer after the bucket.
 */
public class SheepLauncherModelRenderer extends AzBlockEntityModelRenderer<SheepLauncherBlockEntity> {

    public SheepLauncherModelRenderer(AzBlockEntityRendererPipeline<SheepLauncherBlockEntity> entityRenderer,
                                      AzLayerRenderer<Long, SheepLauncherBlockEntity> layerRenderer) {
        super(entityRenderer, layerRenderer);
    }

    @Override
    public void renderRecursively(AzRendererPipelineContext<Long, SheepLauncherBlockEntity> context,
                                     AzBone bone, boolean isReRender) {
        String name = bone.getName();

        // Bones are matched by name. The turret's children are drawn inside the super call, so
        // they take the same light.
        if (SheepLauncherRenderer.TURRET_BONE.equals(name)) {
            // Light the turret and its children from above, then set the light
            // back for the rest of the tree.
            int atTheBlock = context.packedLight();
            // The light is swapped only for the turret's subtree.
            context.setPackedLight(lightAbove((SheepLauncherBlockEntity) context.animatable(), atTheBlock));
            super.renderRecursively(context, bone, isReRender);
            // Restoring the light makes the bones after the turret use the light at the block
            // again.
            context.setPackedLight(atTheBlock);
            return;
        }

        if (SheepLauncherRenderer.BUCKET_BONE.equals(name)) {
            // The bucket is drawn with its own render type; put the launcher's
            // vertex consumer back afterwards.
            VertexConsumer before = context.vertexConsumer();
            super.renderRecursively(context, bone, isReRender);
            // Without this, bones drawn after the bucket would take the bucket's texture.
            context.setVertexConsumer(before);
            return;
        }

        super.renderRecursively(context, bone, isReRender);
    }

    /** The light in the block above the launcher, or the fallback without a level. */
    private static int lightAbove(SheepLauncherBlockEntity blockEntity, int fallback) {
        if (blockEntity.getLevel() == null) return fallback;
        // The light is read one block above the launcher's own position.
        return LevelRenderer.getLightColor(blockEntity.getLevel(), blockEntity.getBlockPos().above());
    }
}
