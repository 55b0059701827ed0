/*
 * Draws each BoulderShard as the default state of the boulder block, lifted a quarter block,
 * shrunk and tumbling about its own centre. Every frame pushes a pose, applies the lift, two
 * rotations, the scale and a re-centring shift in that order, renders the block through the
 * dispatcher, then pops before the base renderer runs.
 */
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

/**
 * Renders a boulder shard as a small, tumbling boulder block.
 */
public class BoulderShardRenderer extends EntityRenderer<BoulderShard> {
    private static final float SCALE = 0.36F;
    /**
     * Angles grow linearly with age: at tickCount 10 and partialTick 0.5, ticks is 10.5, giving
     * 136.5 degrees about Y and 177.45 about X.
     */
    private static final float SPIN = 13F; // deg / tick, ticks = age + partialTick

    private final BlockRenderDispatcher blocks;

    public BoulderShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.2F;
        this.blocks = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(BoulderShard shard, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.25F, 0.0F);

        // Tumble around the y and x axes, driven by the shard's age.
        float ticks = shard.tickCount + partialTicks;
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * SPIN));
        // The X spin runs 1.3 times faster than Y, so the two rotations drift out of step.
        poseStack.mulPose(Axis.XP.rotationDegrees(ticks * SPIN * 1.3F));

        // The block renders in (0,0,0)..(1,1,1), so shrink it and centre it on the origin.
        poseStack.scale(SCALE, SCALE, SCALE);
        // This shift comes after the scale, so it is measured in scaled units and puts the
        // shrunken block's centre on the rotation pivot.
        poseStack.translate(-0.5F, -0.5F, -0.5F);

        this.blocks.renderSingleBlock(ModBlocks.BOULDER.get().defaultBlockState(), poseStack, buffers,
                packedLight, OverlayTexture.NO_OVERLAY);

        // Popping first keeps the base renderer free of the spin and scale.
        poseStack.popPose();
        super.render(shard, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BoulderShard shard) {
        // The block model takes its textures from the block atlas.
        return TextureAtlas.LOCATION_BLOCKS; // LOCATION_BLOCKS
    }
}
