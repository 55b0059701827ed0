package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.block.entity.DragonScaleBarrelBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the barrel's shown item inside it, centred and scaled down.
 */
public class DragonScaleBarrelRenderer implements BlockEntityRenderer<DragonScaleBarrelBlockEntity> {
    /** The item is drawn at this fraction of its normal size. */
    private static final float SCALE = 0.69F;
    /**
     * Height of the item's centre above the block's base.
     */
    private static final float HEIGHT = 0.47F;

    private final ItemRenderer items;

    public DragonScaleBarrelRenderer(BlockEntityRendererProvider.Context context) {
        // The item renderer comes from the game instance; the context is not used.
        this.items = Minecraft.getInstance().getItemRenderer();
    }

    @Override
    public void render(DragonScaleBarrelBlockEntity barrel, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        ItemStack shown = barrel.shown();
        // An empty barrel draws nothing.
        if (shown.isEmpty()) {
            return;
        }
        pose.pushPose();
        pose.translate(0.5F, HEIGHT, 0.5F);
        pose.scale(SCALE, SCALE, SCALE);
        items.renderStatic(shown, ItemDisplayContext.NONE, lightAbove(barrel, packedLight),
                packedOverlay, pose, buffers, barrel.getLevel(), (int) barrel.getBlockPos().asLong());
        pose.popPose();
    }

    /**
     * The light at the block above the barrel, since the barrel's own block would
     * leave the item dark; the given light when there is no level.
     */
    private static int lightAbove(DragonScaleBarrelBlockEntity barrel, int fallback) {
        return barrel.getLevel() == null ? fallback
                : LevelRenderer.getLightColor(barrel.getLevel(), barrel.getBlockPos().above());
    }
}
