// Stand-in for AzureLib's AzRendererPipelineContext (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

/** The state of one draw through a pipeline: what is drawn, where, into what, and with which light. */
public class AzRendererPipelineContext<K, T> {
    private final AzRendererPipeline<K, T> rendererPipeline;
    private T animatable;
    private Entity currentEntity;
    private PoseStack poseStack;
    private MultiBufferSource multiBufferSource;
    private RenderType renderType;
    private VertexConsumer vertexConsumer;
    private float partialTick;
    private int packedLight;
    private int packedOverlay;

    public AzRendererPipelineContext(AzRendererPipeline<K, T> rendererPipeline) {
        this.rendererPipeline = rendererPipeline;
    }

    public void populate(T animatable, Entity currentEntity, PoseStack poseStack, MultiBufferSource buffers,
            RenderType renderType, float partialTick, int packedLight, int packedOverlay) {
        this.animatable = animatable;
        this.currentEntity = currentEntity;
        this.poseStack = poseStack;
        this.multiBufferSource = buffers;
        this.renderType = renderType;
        this.vertexConsumer = renderType == null ? null : buffers.getBuffer(renderType);
        this.partialTick = partialTick;
        this.packedLight = packedLight;
        this.packedOverlay = packedOverlay;
    }

    public AzRendererPipeline<K, T> rendererPipeline() {
        return rendererPipeline;
    }

    public T animatable() {
        return animatable;
    }

    public Entity currentEntity() {
        return currentEntity;
    }

    public PoseStack poseStack() {
        return poseStack;
    }

    public MultiBufferSource multiBufferSource() {
        return multiBufferSource;
    }

    public RenderType renderType() {
        return renderType;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public VertexConsumer vertexConsumer() {
        return vertexConsumer;
    }

    public void setVertexConsumer(VertexConsumer vertexConsumer) {
        this.vertexConsumer = vertexConsumer;
    }

    public float partialTick() {
        return partialTick;
    }

    public int packedLight() {
        return packedLight;
    }

    public void setPackedLight(int packedLight) {
        this.packedLight = packedLight;
    }

    public int packedOverlay() {
        return packedOverlay;
    }
}
