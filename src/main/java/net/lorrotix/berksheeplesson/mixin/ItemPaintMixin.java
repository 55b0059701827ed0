package net.lorrotix.berksheeplesson.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.paint.client.SurfaceRender;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Names the paint of a banner or shield item for its draw, and draws a shield's paint after it.
 */
@Mixin(BlockEntityWithoutLevelRenderer.class)
public abstract class ItemPaintMixin {

    @Inject(method = "renderByItem", at = @At("HEAD"), remap = false, require = 1, expect = 1)
    private void berksheepmod$begin(final ItemStack stack, final ItemDisplayContext context, final PoseStack pose,
                                    final MultiBufferSource buffers, final int light, final int overlay,
                                    final CallbackInfo ci) {
        SurfaceRender.itemBegin(stack);
    }

    // Every return clears the item's paint, so a banner drawn later in a level does not take it.
    @Inject(method = "renderByItem", at = @At("RETURN"), remap = false, require = 1, expect = 1)
    private void berksheepmod$end(final ItemStack stack, final ItemDisplayContext context, final PoseStack pose,
                                  final MultiBufferSource buffers, final int light, final int overlay,
                                  final CallbackInfo ci) {
        SurfaceRender.itemEnd(stack, pose, buffers, light, overlay);
    }
}
