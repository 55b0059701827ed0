/*
 * Hooks BannerRenderer so SurfaceRender gets a placed banner's block entity when its render starts
 * and a call when that render returns. Between the two, a hook after renderPatterns passes on the
 * pose, buffers, light, overlay, model part and banner flag, so paint is drawn after the patterns.
 * renderPatterns is static, so its injector is static too and sees only that method's arguments;
 * it gets the banner from the earlier begin call.
 */
package net.lorrotix.berksheeplesson.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.paint.client.SurfaceRender;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a banner's paint over its flag, after its patterns.
 */
@Mixin(BannerRenderer.class)
public abstract class BannerPaintMixin {

    /**
     * HEAD sets the banner before render reaches renderPatterns.
     */
    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BannerBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("HEAD"), remap = false, require = 1, expect = 1)
    private void berksheepmod$begin(final BannerBlockEntity banner, final float partialTick, final PoseStack pose,
                                    final MultiBufferSource buffers, final int light, final int overlay,
                                    final CallbackInfo ci) {
        // Names this block entity as the banner whose paint the patterns hook draws.
        SurfaceRender.bannerBegin(banner);
    }

    /**
     * RETURN covers every exit of render, so the banner context is closed on each one.
     */
    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BannerBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At("RETURN"), remap = false, require = 1, expect = 1)
    private void berksheepmod$end(final CallbackInfo ci) {
        // Ends the banner set by bannerBegin.
        SurfaceRender.bannerEnd();
    }

    // Shields' patterns are drawn here too; the banner flag tells the hook which it is.
    @Inject(method = "renderPatterns(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/resources/model/Material;ZLnet/minecraft/world/item/DyeColor;Lnet/minecraft/world/level/block/entity/BannerPatternLayers;Z)V",
            at = @At("TAIL"), remap = false, require = 1, expect = 1)
    private static void berksheepmod$afterPatterns(final PoseStack pose, final MultiBufferSource buffers,
                                                   final int light, final int overlay, final ModelPart part,
                                                   final Material material, final boolean banner,
                                                   final DyeColor base, final BannerPatternLayers patterns,
                                                   final boolean glint, final CallbackInfo ci) {
        // Runs after the last pattern layer, so the paint lies on top of it. The base colour,
        // pattern layers and glint are not passed on; only the banner flag tells banner from
        // shield.
        SurfaceRender.afterPatterns(pose, buffers, light, overlay, part, banner);
    }
}
