// Stand-in for AzureLib's AzAnimationContext (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

import mod.azure.azurelib.common.model.AzBoneCache;

public class AzAnimationContext<T> {
    private final AzBoneCache boneCache = new AzBoneCache();
    private final AzAnimationTimer timer;

    public AzAnimationContext(AzAnimatorConfig config) {
        this.timer = new AzAnimationTimer(config);
    }

    public AzBoneCache boneCache() {
        return boneCache;
    }

    public AzAnimationTimer timer() {
        return timer;
    }
}
