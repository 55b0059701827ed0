// Stand-in for mod.azure.azurelib.common.render.block.AzBlockEntityRenderer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

public class AzBlockEntityRenderer<T> {
}
