// Stand-in for AzureLib's AzLayerRenderer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

import java.util.List;
import java.util.function.Supplier;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

/** Runs a renderer's layers at their three points in a draw. */
public class AzLayerRenderer<K, T> {
    private final Supplier<List<AzRenderLayer<K, T>>> renderLayers;

    public AzLayerRenderer(Supplier<List<AzRenderLayer<K, T>>> renderLayers) {
        this.renderLayers = renderLayers;
    }

    public void preApplyRenderLayers(AzRendererPipelineContext<K, T> context) {
        for (AzRenderLayer<K, T> layer : renderLayers.get()) layer.preRender(context);
    }

    public void applyRenderLayersForBone(AzRendererPipelineContext<K, T> context, AzBone bone) {
        for (AzRenderLayer<K, T> layer : renderLayers.get()) layer.renderForBone(context, bone);
    }

    public void applyRenderLayers(AzRendererPipelineContext<K, T> context) {
        for (AzRenderLayer<K, T> layer : renderLayers.get()) layer.render(context);
    }
}
