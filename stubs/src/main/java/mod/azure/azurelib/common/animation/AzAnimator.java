// Stand-in for mod.azure.azurelib.common.animation.AzAnimator (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

public class AzAnimator<T, U> {
}
