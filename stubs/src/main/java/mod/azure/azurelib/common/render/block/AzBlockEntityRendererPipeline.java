// Stand-in for mod.azure.azurelib.common.render.block.AzBlockEntityRendererPipeline (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

public class AzBlockEntityRendererPipeline<T> {
}
