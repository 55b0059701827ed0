// Stand-in for AzureLib's AzEntityRenderer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.UUID;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzModelRenderer;
import mod.azure.azurelib.common.render.AzRendererPipeline;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws an entity through its pipeline. No geo models are loaded in the stand-in: the model has no bones. */
public abstract class AzEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    private final AzEntityRendererConfig<T> config;
    private final AzRendererPipeline<UUID, T> rendererPipeline;

    protected AzEntityRenderer(AzEntityRendererConfig<T> config, EntityRendererProvider.Context context) {
        super(context);
        this.config = config;
        this.rendererPipeline = new AzRendererPipeline<>(config) {
            {
                modelRenderer = new AzModelRenderer<>(this, layerRenderer);
            }

            @Override
            protected AzBakedModel currentModel() {
                return AzBakedModel.EMPTY;
            }
        };
    }

    public AzEntityRendererConfig<T> config() {
        return config;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return config.textureLocation(entity);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        AzAnimator<UUID, T> animator = AzAnimatorAccessor.getOrNull(entity);
        rendererPipeline.render(entity, entity, animator, AzBakedModel.EMPTY, poseStack, buffers, partialTick,
                packedLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
