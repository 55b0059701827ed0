// Stand-in for AzureLib's AzRendererPipeline (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

import com.mojang.blaze3d.vertex.PoseStack;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBakedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

/** One draw: animate, run the layers' pre-render, walk the bones, then run the layers. */
public abstract class AzRendererPipeline<K, T> {
    protected final AzRendererConfig<K, T> config;
    protected final AzRendererPipelineContext<K, T> context = new AzRendererPipelineContext<>(this);
    protected final AzLayerRenderer<K, T> layerRenderer;
    protected AzModelRenderer<K, T> modelRenderer;

    protected AzRendererPipeline(AzRendererConfig<K, T> config) {
        this.config = config;
        this.layerRenderer = new AzLayerRenderer<>(config::renderLayers);
    }

    public AzRendererConfig<K, T> config() {
        return config;
    }

    public AzRendererPipelineContext<K, T> context() {
        return context;
    }

    public void render(T animatable, Entity currentEntity, AzAnimator<K, T> animator, AzBakedModel model,
            PoseStack poseStack, MultiBufferSource buffers, float partialTick, int packedLight, int packedOverlay) {
        context.populate(animatable, currentEntity, poseStack, buffers, config.getRenderType(animatable), partialTick,
                packedLight, packedOverlay);
        if (animator != null) {
            animator.context().boneCache().setActiveModel(model);
            animator.animate(animatable, partialTick);
        }
        poseStack.pushPose();
        layerRenderer.preApplyRenderLayers(context);
        modelRenderer.render(context, model, false);
        layerRenderer.applyRenderLayers(context);
        poseStack.popPose();
    }

    /** Draws the same model again in the context's current render type, as layers ask. */
    public void reRender(AzRendererPipelineContext<K, T> context) {
        context.poseStack().pushPose();
        modelRenderer.render(context, currentModel(), true);
        context.poseStack().popPose();
    }

    protected abstract AzBakedModel currentModel();
}
