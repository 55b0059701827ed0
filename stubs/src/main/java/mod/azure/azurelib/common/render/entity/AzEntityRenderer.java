// Stand-in for mod.azure.azurelib.common.render.entity.AzEntityRenderer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.render.entity;

public class AzEntityRenderer<T> {
}
