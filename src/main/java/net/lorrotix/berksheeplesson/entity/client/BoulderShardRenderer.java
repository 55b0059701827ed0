package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.BoulderShard;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Renders a boulder shard as a small, tumbling boulder block.
 */
public class BoulderShardRenderer extends EntityRenderer<BoulderShard> {
    private static final float SCALE = 0.36F;
    private static final float SPIN = 13F; // deg / tick, ticks = age + partialTick

    private final BlockRenderDispatcher blocks;

    public BoulderShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.2F;
        this.blocks = ctx.m_234597_();
    }

    @Override
    public void m_7392_(BoulderShard shard, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // The push is matched by the pop before the base render, so the spin and scale do not
        // reach the name tag.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.25F, 0.0F);

        // Tumble around the y and x axes, driven by the shard's age.
        float ticks = shard.f_19797_ + partialTicks;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(ticks * SPIN));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(ticks * SPIN * 1.3F));

        // The block renders in (0,0,0)..(1,1,1), so shrink it and centre it on the origin.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);

        this.blocks.m_110912_(((Block) ModBlocks.BOULDER.get()).m_49966_(), poseStack, buffers,
                packedLight, OverlayTexture.f_118083_);

        poseStack.m_85849_();
        super.m_7392_(shard, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(BoulderShard shard) {
        // Returns the block atlas, since the shard is drawn as a block model.
        return TextureAtlas.f_118259_; // LOCATION_BLOCKS
    }
}
