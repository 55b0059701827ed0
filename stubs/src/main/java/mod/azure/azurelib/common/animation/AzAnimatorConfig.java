// Stand-in for mod.azure.azurelib.common.animation.AzAnimatorConfig (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

public class AzAnimatorConfig {
}
