// Stand-in for AzureLib's AzModelRenderer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

import com.mojang.blaze3d.vertex.PoseStack;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import net.minecraft.client.renderer.RenderType;
import org.joml.Quaternionf;

/** Walks the bone tree, posing each bone and giving it to the layers; bones carry no cubes in the stand-in. */
public class AzModelRenderer<K, T> {
    protected final AzRendererPipeline<K, T> rendererPipeline;
    protected final AzLayerRenderer<K, T> layerRenderer;

    public AzModelRenderer(AzRendererPipeline<K, T> rendererPipeline, AzLayerRenderer<K, T> layerRenderer) {
        this.rendererPipeline = rendererPipeline;
        this.layerRenderer = layerRenderer;
    }

    public void render(AzRendererPipelineContext<K, T> context, AzBakedModel model, boolean isReRender) {
        for (AzBone bone : model.getTopLevelBones()) renderRecursively(context, bone, isReRender);
    }

    public void renderRecursively(AzRendererPipelineContext<K, T> context, AzBone bone, boolean isReRender) {
        PoseStack pose = context.poseStack();
        RenderType override = rendererPipeline.config().getBoneRenderTypeOverride(bone);
        if (override != null) context.setVertexConsumer(context.multiBufferSource().getBuffer(override));
        pose.pushPose();
        // Only the Y position moves the bone here, and there is no scale step. AzureLib also
        // shifts each bone by its X and Z position and scales it about its pivot.
        pose.translate(bone.getPivotX() / 16f, (bone.getPivotY() + bone.getPosY()) / 16f, bone.getPivotZ() / 16f);
        pose.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        pose.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
        if (!isReRender) layerRenderer.applyRenderLayersForBone(context, bone);
        for (AzBone child : bone.getChildBones()) renderRecursively(context, child, isReRender);
        pose.popPose();
    }
}
