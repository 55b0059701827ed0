// Stand-in for mod.azure.azurelib.common.render.layer.AzRenderLayer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.layer;

public interface AzRenderLayer<T, U> {
}
