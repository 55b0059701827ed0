// Stand-in for AzureLib's AzBlockEntityModelRenderer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

import mod.azure.azurelib.common.render.AzLayerRenderer;
import mod.azure.azurelib.common.render.AzModelRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AzBlockEntityModelRenderer<T extends BlockEntity> extends AzModelRenderer<Long, T> {
    public AzBlockEntityModelRenderer(AzBlockEntityRendererPipeline<T> rendererPipeline,
            AzLayerRenderer<Long, T> layerRenderer) {
        super(rendererPipeline, layerRenderer);
    }
}
