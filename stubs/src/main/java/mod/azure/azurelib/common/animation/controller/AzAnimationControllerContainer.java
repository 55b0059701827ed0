// Stand-in for mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.animation.controller;

public class AzAnimationControllerContainer<T> {
}
