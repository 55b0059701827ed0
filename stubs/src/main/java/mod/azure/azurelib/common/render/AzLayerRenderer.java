// Stand-in for mod.azure.azurelib.common.render.AzLayerRenderer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

public class AzLayerRenderer<T, U> {
}
