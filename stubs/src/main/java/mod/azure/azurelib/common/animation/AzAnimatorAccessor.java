// Stand-in for AzureLib's AzAnimatorAccessor (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

/** Carried by every animatable (AzureLib mixes it into entities, block entities and items). */
public interface AzAnimatorAccessor<K, T> {
    AzAnimator<K, T> getAnimatorOrNull();

    @SuppressWarnings("unchecked")
    static <K, T> AzAnimator<K, T> getOrNull(T animatable) {
        return animatable instanceof AzAnimatorAccessor<?, ?> accessor
                ? ((AzAnimatorAccessor<K, T>) accessor).getAnimatorOrNull() : null;
    }
}
