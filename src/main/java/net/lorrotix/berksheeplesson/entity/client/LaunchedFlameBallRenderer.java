/*
 * Draws the flame ball entity as the default state of the flame_ball block, spinning about its
 * centre at a rate tied to the entity's age and lit at full brightness whatever light is passed
 * in.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.LaunchedFlameBall;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the fired {@link LaunchedFlameBall} as the flame_ball block itself, tumbling
 * end over end at full brightness.
 */
public class LaunchedFlameBallRenderer extends EntityRenderer<LaunchedFlameBall> {

    /**
     * Degrees per tick: the Y spin takes 40 ticks per full turn, and the X spin at 0.6 of it (5.4°
     * per tick) takes about 67.
     */
    private static final float TUMBLE = 9.0f;
    private final BlockRenderDispatcher blocks;

    public LaunchedFlameBallRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(LaunchedFlameBall entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Raising the pivot by half a block, then moving back by -0.5 on every axis after the
        // rotations, spins the unit block about its centre while its unrotated bottom stays at the
        // entity's position.
        poseStack.translate(0.0F, 0.5F, 0.0F);
        // Adding partialTick keeps the spin smooth between ticks instead of jumping once per tick.
        float age = entity.tickCount + partialTick;
        poseStack.mulPose(Axis.YP.rotationDegrees(age * TUMBLE));
        poseStack.mulPose(Axis.XP.rotationDegrees(age * TUMBLE * 0.6f));
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        // 0xF000F0 packs the maximum block and sky light, which is why the ball stays bright in
        // the dark.
        blocks.renderSingleBlock(ModBlocks.FLAME_BALL.get().defaultBlockState(), poseStack,
                buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        // Called after popPose so the base renderer gets the untouched pose.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(LaunchedFlameBall entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
