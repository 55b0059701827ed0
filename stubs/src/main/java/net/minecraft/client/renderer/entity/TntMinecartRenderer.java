// Stand-in for Minecraft's TntMinecartRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

/** Only the static block helper the mod uses; the minecart renderer itself is not part of the stand-in. */
public class TntMinecartRenderer {
    public static void renderWhiteSolidBlock(BlockRenderDispatcher blockRenderer, BlockState state,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight, boolean whiteOverlay) {
        int overlay = whiteOverlay ? OverlayTexture.pack(OverlayTexture.u(1.0F), 10) : OverlayTexture.NO_OVERLAY;
        blockRenderer.renderSingleBlock(state, poseStack, buffers, packedLight, overlay);
    }
}
