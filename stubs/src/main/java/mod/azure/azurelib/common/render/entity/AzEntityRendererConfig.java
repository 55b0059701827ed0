// Stand-in for mod.azure.azurelib.common.render.entity.AzEntityRendererConfig (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.entity;

public class AzEntityRendererConfig {
}
