// Stand-in for mod.azure.azurelib.common.render.block.AzBlockEntityRendererConfig (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

public class AzBlockEntityRendererConfig<T> {
}
