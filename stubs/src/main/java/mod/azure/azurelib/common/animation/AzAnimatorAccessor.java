// Stand-in for mod.azure.azurelib.common.animation.AzAnimatorAccessor (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

public interface AzAnimatorAccessor {
}
