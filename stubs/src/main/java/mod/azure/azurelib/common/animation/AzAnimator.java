// Stand-in for AzureLib's AzAnimator (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import net.minecraft.resources.ResourceLocation;

/** Poses an animatable's bones each frame: its controllers (none play in the stand-in), then its own hand pose. */
public abstract class AzAnimator<K, T> {
    private final AzAnimationControllerContainer<T> controllerContainer = new AzAnimationControllerContainer<>();
    private final AzAnimationContext<T> context;
    private boolean registered;

    protected AzAnimator(AzAnimatorConfig config) {
        this.context = new AzAnimationContext<>(config);
    }

    public abstract void registerControllers(AzAnimationControllerContainer<T> controllers);

    public abstract ResourceLocation getAnimationLocation(T animatable);

    public void setCustomAnimations(T animatable, float partialTicks) {
    }

    public void animate(T animatable, float partialTicks) {
        if (!registered) {
            registerControllers(controllerContainer);
            registered = true;
        }
        context.timer().tick();
        setCustomAnimations(animatable, partialTicks);
    }

    public AzAnimationContext<T> context() {
        return context;
    }
}
