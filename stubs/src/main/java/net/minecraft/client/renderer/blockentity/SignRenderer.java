// Stand-in for Minecraft's SignRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Vanilla's sign renderer; signs are drawing only, so nothing is drawn in the stand-in. */
public class SignRenderer implements BlockEntityRenderer<SignBlockEntity> {
    public SignRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(SignBlockEntity sign, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
    }
}
