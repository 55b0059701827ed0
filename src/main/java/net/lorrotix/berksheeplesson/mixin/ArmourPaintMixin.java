/*
 * Hooks HumanoidArmorLayer to tell SurfaceRender about each armour piece as it is drawn. Piece
 * begin and end bracket the wearer and slot. Each model pass is announced with its texture before
 * it runs, and after it SurfaceRender gets the pose, buffers, light and model to draw paint on
 * top. A trim flag is switched on and off around renderTrim. Every hook has require and expect set
 * to one, so a target that no longer matches fails at load rather than quietly drawing no paint.
 */
package net.lorrotix.berksheeplesson.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.paint.client.SurfaceRender;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the paint of worn armour after its passes, and names the piece being drawn for the
 * paint picker.
 */
@Mixin(HumanoidArmorLayer.class)
public abstract class ArmourPaintMixin {

    /**
     * HEAD runs before the empty-slot early return, so begin is called for every slot, including
     * empty ones.
     */
    @Inject(method = "renderArmorPiece(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/EquipmentSlot;ILnet/minecraft/client/model/HumanoidModel;FFFFFF)V",
            at = @At("HEAD"), remap = false, require = 1, expect = 1)
    private void berksheepmod$pieceBegin(final PoseStack pose, final MultiBufferSource buffers,
                                         final LivingEntity wearer, final EquipmentSlot slot, final int light,
                                         final HumanoidModel<?> model, final float limbSwing,
                                         final float limbSwingAmount, final float partialTick,
                                         final float ageInTicks, final float netHeadYaw, final float headPitch,
                                         final CallbackInfo ci) {
        // Sets the wearer and slot first, so every pass and trim hook of this piece runs inside
        // that context.
        SurfaceRender.armourBegin(wearer, slot);
    }

    // A slot holding no armour returns early; every return ends the piece.
    @Inject(method = "renderArmorPiece(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/EquipmentSlot;ILnet/minecraft/client/model/HumanoidModel;FFFFFF)V",
            at = @At("RETURN"), remap = false, require = 1, expect = 1)
    private void berksheepmod$pieceEnd(final CallbackInfo ci) {
        // Clears the piece context set by armourBegin, so the next slot starts from its own.
        SurfaceRender.armourEnd();
    }

    /**
     * These pass hooks fire on each renderModel call, and there can be more than one per piece,
     * each with its own texture.
     */
    @Inject(method = "renderModel(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/client/model/Model;ILnet/minecraft/resources/ResourceLocation;)V",
            at = @At("HEAD"), remap = false, require = 1, expect = 1)
    private void berksheepmod$beforePass(final PoseStack pose, final MultiBufferSource buffers, final int light,
                                         final Model model, final int colour, final ResourceLocation texture,
                                         final CallbackInfo ci) {
        // Names the texture of the pass about to be drawn, before any of its vertices are
        // submitted.
        SurfaceRender.beforeArmourPass(texture);
    }

    @Inject(method = "renderModel(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/client/model/Model;ILnet/minecraft/resources/ResourceLocation;)V",
            at = @At("TAIL"), remap = false, require = 1, expect = 1)
    private void berksheepmod$afterPass(final PoseStack pose, final MultiBufferSource buffers, final int light,
                                        final Model model, final int colour, final ResourceLocation texture,
                                        final CallbackInfo ci) {
        // At TAIL the armour pass is already submitted, so paint drawn here with the same pose,
        // buffers, light and model lies over it.
        SurfaceRender.afterArmourPass(pose, buffers, light, model, texture);
    }

    /**
     * The trim flag is raised at HEAD and lowered at TAIL, so it is set only while renderTrim
     * runs.
     */
    @Inject(method = "renderTrim(Lnet/minecraft/core/Holder;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/item/armortrim/ArmorTrim;Lnet/minecraft/client/model/Model;Z)V",
            at = @At("HEAD"), remap = false, require = 1, expect = 1)
    private void berksheepmod$trimBegin(final CallbackInfo ci) {
        // Marks the draw that follows as trim.
        SurfaceRender.trim(true);
    }

    @Inject(method = "renderTrim(Lnet/minecraft/core/Holder;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/item/armortrim/ArmorTrim;Lnet/minecraft/client/model/Model;Z)V",
            at = @At("TAIL"), remap = false, require = 1, expect = 1)
    private void berksheepmod$trimEnd(final CallbackInfo ci) {
        // Lowers the trim flag again before any later pass of this piece.
        SurfaceRender.trim(false);
    }
}
