// Stand-in for Minecraft's ItemRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** No item models are loaded in the stand-in, so items have nothing to emit. */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
    }

    /** The glint is a second drawing pass with its own texture; only the base buffer is handed back. */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType renderType,
            boolean noEntity, boolean withGlint) {
        return buffers.getBuffer(renderType);
    }
}
