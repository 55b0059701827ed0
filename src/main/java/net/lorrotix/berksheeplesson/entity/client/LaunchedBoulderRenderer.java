package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.LaunchedBoulder;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the boulder as the block it stands in for, tumbling as it flies.
 * The spin pivots about the block's centre.
 */
public class LaunchedBoulderRenderer extends EntityRenderer<LaunchedBoulder> {
    static final float CENTRE = 0.5F; // offset from block corner to block centre
    private static final float SPIN = 4.0F; // degrees per tick

    private final BlockRenderDispatcher blocks;

    public LaunchedBoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius, in blocks.
        this.shadowRadius = 0.5F;
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(LaunchedBoulder boulder, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Moves to the centre before rotating so the tumble spins in place; the move back by
        // CENTRE on all three axes undoes it.
        pose.translate(0.0F, CENTRE, 0.0F);
        // Age plus the partial tick keeps the spin smooth between ticks.
        float age = boulder.tickCount + partialTick;
        pose.mulPose(Axis.YP.rotationDegrees(age * SPIN));
        // The second axis turns at 0.7 of the rate, so the two spins drift apart and the tumble
        // does not repeat every turn.
        pose.mulPose(Axis.XP.rotationDegrees(age * SPIN * 0.7F));
        pose.translate(-CENTRE, -CENTRE, -CENTRE);
        this.blocks.renderSingleBlock(ModBlocks.BOULDER.get().defaultBlockState(), pose, buffers, light,
                OverlayTexture.NO_OVERLAY);
        pose.popPose();
        super.render(boulder, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LaunchedBoulder boulder) {
        // the block is drawn against the block atlas
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
