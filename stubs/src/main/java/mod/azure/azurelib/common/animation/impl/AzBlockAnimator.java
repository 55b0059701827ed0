// Stand-in for AzureLib's AzBlockAnimator (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation.impl;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorConfig;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AzBlockAnimator<T extends BlockEntity> extends AzAnimator<Long, T> {
    protected AzBlockAnimator(AzAnimatorConfig config) {
        super(config);
    }

    protected AzBlockAnimator() {
        this(AzAnimatorConfig.defaultConfig());
    }
}
