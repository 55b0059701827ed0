// Stand-in for mod.azure.azurelib.common.render.AzRendererConfig (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

public class AzRendererConfig<T, U> {
}
