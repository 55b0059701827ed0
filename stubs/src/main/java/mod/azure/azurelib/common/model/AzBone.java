// Stand-in for mod.azure.azurelib.common.model.AzBone (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.model;

public class AzBone {
}
