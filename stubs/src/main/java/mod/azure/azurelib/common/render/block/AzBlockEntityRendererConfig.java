// Stand-in for AzureLib's AzBlockEntityRendererConfig (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzLayerRenderer;
import mod.azure.azurelib.common.render.AzModelRenderer;
import mod.azure.azurelib.common.render.AzRendererConfig;
import mod.azure.azurelib.common.render.AzRendererPipeline;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AzBlockEntityRendererConfig<T extends BlockEntity> extends AzRendererConfig<Long, T> {
    private final BiFunction<AzRendererPipeline<Long, T>, AzLayerRenderer<Long, T>, AzModelRenderer<Long, T>> modelRendererProvider;

    private AzBlockEntityRendererConfig(Supplier<? extends AzAnimator<Long, T>> animatorProvider,
            ResourceLocation model, ResourceLocation texture, RenderType renderType,
            Function<AzBone, RenderType> boneRenderTypeOverrides, List<AzRenderLayer<Long, T>> layers,
            BiFunction<AzRendererPipeline<Long, T>, AzLayerRenderer<Long, T>, AzModelRenderer<Long, T>> modelRenderer) {
        super(animatorProvider, animatable -> model, animatable -> texture,
                animatable -> renderType != null ? renderType : RenderType.entityCutout(texture),
                boneRenderTypeOverrides, layers);
        this.modelRendererProvider = modelRenderer;
    }

    public AzModelRenderer<Long, T> createModelRenderer(AzRendererPipeline<Long, T> pipeline,
            AzLayerRenderer<Long, T> layerRenderer) {
        return modelRendererProvider == null ? null : modelRendererProvider.apply(pipeline, layerRenderer);
    }

    public static <T extends BlockEntity> Builder<T> builder(ResourceLocation modelLocation,
            ResourceLocation textureLocation) {
        return new Builder<>(modelLocation, textureLocation);
    }

    /**
     * Chained from builder(..), the builder's type is the bound (BlockEntity), so the providers take
     * animators and model renderers of any block entity type and build() hands the config out at the caller's.
     */
    public static class Builder<T extends BlockEntity> {
        private final ResourceLocation modelLocation;
        private final ResourceLocation textureLocation;
        private Supplier<? extends AzAnimator<Long, ? extends T>> animatorProvider = () -> null;
        private RenderType renderType;
        private Function<AzBone, RenderType> boneRenderTypeOverrides = bone -> null;
        private final List<AzRenderLayer<Long, T>> renderLayers = new ArrayList<>();
        @SuppressWarnings("rawtypes")
        private BiFunction<AzRendererPipeline<Long, T>, AzLayerRenderer, ? extends AzModelRenderer<Long, ?>> modelRenderer;

        protected Builder(ResourceLocation modelLocation, ResourceLocation textureLocation) {
            this.modelLocation = modelLocation;
            this.textureLocation = textureLocation;
        }

        public Builder<T> setAnimatorProvider(Supplier<? extends AzAnimator<Long, ? extends T>> animatorProvider) {
            this.animatorProvider = animatorProvider;
            return this;
        }

        public Builder<T> setRenderType(RenderType renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder<T> setBoneRenderTypeOverrideProvider(Function<AzBone, RenderType> provider) {
            this.boneRenderTypeOverrides = provider;
            return this;
        }

        @SuppressWarnings("rawtypes")
        public Builder<T> setModelRenderer(
                BiFunction<AzRendererPipeline<Long, T>, AzLayerRenderer, ? extends AzModelRenderer<Long, ?>> provider) {
            this.modelRenderer = provider;
            return this;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <U extends T> AzBlockEntityRendererConfig<U> build() {
            BiFunction provider = modelRenderer;
            return new AzBlockEntityRendererConfig<>((Supplier<? extends AzAnimator<Long, U>>) (Supplier) animatorProvider,
                    modelLocation, textureLocation, renderType, boneRenderTypeOverrides, (List) renderLayers,
                    provider == null ? null : (pipeline, layer) -> (AzModelRenderer<Long, U>) provider.apply(pipeline, layer));
        }
    }
}
