package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.DragonScaleBomb;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the bomb as the block it stands in for. Over the last ten fuse ticks it
 * swells, and it flashes white in five-tick steps like primed TNT.
 */
public class DragonScaleBombRenderer extends EntityRenderer<DragonScaleBomb> {
    private static final float SWELL_TICKS = 10.0F;
    private static final float SWELL = 0.3F;
    private static final int FLASH_TICKS = 5;

    private final BlockRenderDispatcher blocks;

    public DragonScaleBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius, in blocks.
        this.shadowRadius = 0.5F;
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(DragonScaleBomb bomb, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Raises the pivot to the block centre so the swell grows evenly around it.
        pose.translate(0.0F, 0.5F, 0.0F);
        int fuse = bomb.getFuse();
        // Fuse ticks left, smoothed by the partial tick; the +1 keeps the last tick from hitting
        // zero too soon.
        float remaining = fuse - partialTick + 1.0F;
        if (remaining < SWELL_TICKS) {
            // 0 at ten ticks left, rising to 1 at the end; squaring twice gives t^4, so most of
            // the swell is packed into the last few ticks. At five ticks left, t is 0.5 and the
            // scale is 1 + 0.0625*0.3 ≈ 1.02.
            float squeeze = Mth.clamp(1.0F - remaining / SWELL_TICKS, 0.0F, 1.0F);
            squeeze *= squeeze;
            squeeze *= squeeze;
            float swell = 1.0F + squeeze * SWELL;
            pose.scale(swell, swell, swell);
        }
        pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
        // Together with the two quarter turns, moves back from the centre to the block corner in
        // the same way the TNT renderer lays out its block.
        pose.translate(-0.5F, -0.5F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(90.0F));
        // the TNT minecart's block drawing; the last flag draws the block white-flashed
        TntMinecartRenderer.renderWhiteSolidBlock(this.blocks, ModBlocks.DRAGON_SCALE_EXPLOSIVE.get().defaultBlockState(),
                pose, buffers, light, fuse / FLASH_TICKS % 2 == 0);
        pose.popPose();
        super.render(bomb, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(DragonScaleBomb bomb) {
        // the block is drawn against the block atlas
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
