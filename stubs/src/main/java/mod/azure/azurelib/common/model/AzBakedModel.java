// Stand-in for mod.azure.azurelib.common.model.AzBakedModel (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.model;

public class AzBakedModel {
}
