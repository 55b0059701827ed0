// Stand-in for AzureLib's AzBlockEntityRendererPipeline (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzModelRenderer;
import mod.azure.azurelib.common.render.AzRendererPipeline;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AzBlockEntityRendererPipeline<T extends BlockEntity> extends AzRendererPipeline<Long, T> {
    private final AzBlockEntityRenderer<T> renderer;

    public AzBlockEntityRendererPipeline(AzBlockEntityRendererConfig<T> config, AzBlockEntityRenderer<T> renderer) {
        super(config);
        this.renderer = renderer;
        AzModelRenderer<Long, T> custom = config.createModelRenderer(this, layerRenderer);
        this.modelRenderer = custom != null ? custom : new AzBlockEntityModelRenderer<>(this, layerRenderer);
    }

    @Override
    protected AzBakedModel currentModel() {
        return renderer.currentModel();
    }
}
