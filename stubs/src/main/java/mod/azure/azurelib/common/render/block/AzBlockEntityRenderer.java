// Stand-in for AzureLib's AzBlockEntityRenderer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import java.util.WeakHashMap;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.model.AzBakedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a block entity through its pipeline. No geo models are loaded in the stand-in: the model has no bones. */
public abstract class AzBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private final AzBlockEntityRendererConfig<T> config;
    private final AzBlockEntityRendererPipeline<T> rendererPipeline;
    private final Map<T, AzAnimator<Long, T>> animators = new WeakHashMap<>();
    private AzBakedModel model = AzBakedModel.EMPTY;

    protected AzBlockEntityRenderer(AzBlockEntityRendererConfig<T> config) {
        this.config = config;
        this.rendererPipeline = new AzBlockEntityRendererPipeline<>(config, this);
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        AzAnimator<Long, T> animator = animators.computeIfAbsent(blockEntity, be -> config.createAnimator());
        rendererPipeline.render(blockEntity, null, animator, model, poseStack, buffers, partialTick, packedLight,
                packedOverlay);
    }

    AzBakedModel currentModel() {
        return model;
    }
}
