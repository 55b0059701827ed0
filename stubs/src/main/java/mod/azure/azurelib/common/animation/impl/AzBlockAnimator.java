// Stand-in for mod.azure.azurelib.common.animation.impl.AzBlockAnimator (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.animation.impl;

public class AzBlockAnimator<T> {
}
