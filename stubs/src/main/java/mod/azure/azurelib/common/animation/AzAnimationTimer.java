// Stand-in for mod.azure.azurelib.common.animation.AzAnimationTimer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

public class AzAnimationTimer {
}
