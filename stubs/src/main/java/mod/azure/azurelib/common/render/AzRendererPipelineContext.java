// Stand-in for mod.azure.azurelib.common.render.AzRendererPipelineContext (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

public interface AzRendererPipelineContext<T, U> {
}
