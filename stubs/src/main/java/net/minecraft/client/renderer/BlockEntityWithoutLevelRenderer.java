// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer (1.21.1 API): only what berksheepmod's mixins target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BlockEntityWithoutLevelRenderer {
    /** Draws banner, shield and other block-entity items: nothing is drawn in the stand-in. */
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
    }
}
