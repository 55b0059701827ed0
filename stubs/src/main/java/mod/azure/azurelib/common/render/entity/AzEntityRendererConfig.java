// Stand-in for AzureLib's AzEntityRendererConfig (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render.entity;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererConfig;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class AzEntityRendererConfig<T extends Entity> extends AzRendererConfig<UUID, T> {
    public AzEntityRendererConfig(Supplier<? extends AzAnimator<UUID, T>> animatorProvider,
            Function<T, ResourceLocation> modelLocation, Function<T, ResourceLocation> textureLocation,
            Function<T, RenderType> renderType, Function<AzBone, RenderType> boneRenderTypeOverrides,
            List<AzRenderLayer<UUID, T>> renderLayers) {
        super(animatorProvider, modelLocation, textureLocation, renderType, boneRenderTypeOverrides, renderLayers);
    }
}
