// Stand-in for mod.azure.azurelib.common.render.block.AzBlockEntityModelRenderer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

public class AzBlockEntityModelRenderer<T> {
}
