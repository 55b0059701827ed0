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
        this.f_114477_ = 0.5F;
        this.blocks = context.m_234597_();
    }

    @Override
    public void m_7392_(LaunchedBoulder boulder, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Moves to the centre before rotating so the tumble spins in place; the move back by
        // CENTRE on all three axes undoes it.
        pose.m_252880_(0.0F, CENTRE, 0.0F);
        // Age plus the partial tick keeps the spin smooth between ticks.
        float age = boulder.f_19797_ + partialTick;
        pose.m_252781_(Axis.f_252436_.m_252977_(age * SPIN));
        // The second axis turns at 0.7 of the rate, so the two spins drift apart and the tumble
        // does not repeat every turn.
        pose.m_252781_(Axis.f_252529_.m_252977_(age * SPIN * 0.7F));
        pose.m_252880_(-CENTRE, -CENTRE, -CENTRE);
        this.blocks.m_110912_(ModBlocks.BOULDER.get().m_49966_(), pose, buffers, light,
                OverlayTexture.f_118083_);
        pose.m_85849_();
        super.m_7392_(boulder, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(LaunchedBoulder boulder) {
        // the block is drawn against the block atlas
        return TextureAtlas.f_118259_;
    }
}
