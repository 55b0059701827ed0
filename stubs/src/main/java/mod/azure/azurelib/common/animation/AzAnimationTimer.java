// Stand-in for AzureLib's AzAnimationTimer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

import mod.azure.azurelib.common.util.client.RenderUtils;

/** An animation's own clock: it advances with the render clock and can be held still. */
public class AzAnimationTimer {
    private final AzAnimatorConfig config;
    private double animTime;
    private double lastGameTickTime;

    public AzAnimationTimer(AzAnimatorConfig config) {
        this.config = config;
    }

    public void tick() {
        double now = RenderUtils.getCurrentTick();
        if (lastGameTickTime != 0) animTime += now - lastGameTickTime;
        lastGameTickTime = now;
    }

    public double getAnimTime() {
        return animTime;
    }
}
