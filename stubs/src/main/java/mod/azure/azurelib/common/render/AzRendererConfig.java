// Stand-in for AzureLib's AzRendererConfig (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** What a renderer draws: model and texture, render type, animator, layers and per-bone render types. */
public abstract class AzRendererConfig<K, T> {
    private final Supplier<? extends AzAnimator<K, T>> animatorProvider;
    private final Function<T, ResourceLocation> modelLocationProvider;
    private final Function<T, ResourceLocation> textureLocationProvider;
    private final Function<T, RenderType> renderTypeProvider;
    private final Function<AzBone, RenderType> boneRenderTypeOverrideProvider;
    private List<AzRenderLayer<K, T>> renderLayers;

    protected AzRendererConfig(Supplier<? extends AzAnimator<K, T>> animatorProvider,
            Function<T, ResourceLocation> modelLocationProvider, Function<T, ResourceLocation> textureLocationProvider,
            Function<T, RenderType> renderTypeProvider, Function<AzBone, RenderType> boneRenderTypeOverrideProvider,
            List<AzRenderLayer<K, T>> renderLayers) {
        this.animatorProvider = animatorProvider;
        this.modelLocationProvider = modelLocationProvider;
        this.textureLocationProvider = textureLocationProvider;
        this.renderTypeProvider = renderTypeProvider;
        this.boneRenderTypeOverrideProvider = boneRenderTypeOverrideProvider;
        this.renderLayers = List.copyOf(renderLayers);
    }

    public AzAnimator<K, T> createAnimator() {
        return animatorProvider.get();
    }

    public ResourceLocation modelLocation(T animatable) {
        return modelLocationProvider.apply(animatable);
    }

    public ResourceLocation textureLocation(T animatable) {
        return textureLocationProvider.apply(animatable);
    }

    public RenderType getRenderType(T animatable) {
        return renderTypeProvider.apply(animatable);
    }

    public RenderType getBoneRenderTypeOverride(AzBone bone) {
        return boneRenderTypeOverrideProvider.apply(bone);
    }

    public List<AzRenderLayer<K, T>> renderLayers() {
        return renderLayers;
    }
}
