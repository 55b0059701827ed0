/*
 * Tells the game how to draw boars: the constructor bakes the LAYER location into a BoarModel with
 * a 0.6 shadow, getTextureLocation chooses one of three coat textures from the entity's coat
 * number, and scale shrinks babies to half size.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.entity.Boar;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * 猪のレンダラー. {@link BoarModel} で描き, 三種の毛並みテクスチャを切り替える.
 */
public class BoarRenderer extends MobRenderer<Boar, BoarModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "boar"), "main");

    /** 三種の毛並み. {@link Boar#getCoat()} によって選択. */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[]{
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/boar_night.png"),
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/boar_ash.png"),
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/boar_russet.png")
    };

    public BoarRenderer(EntityRendererProvider.Context context) {
        // Baking LAYER needs a layer definition registered under that same location.
        super(context, new BoarModel(context.bakeLayer(LAYER)), 0.6F);
    }

    @Override
    public ResourceLocation getTextureLocation(Boar entity) {
        int coat = entity.getCoat();
        // floorMod always gives an index from 0 to 2, even for large or negative coats: coat 4
        // picks ash and coat -1 picks russet.
        return TEXTURES[Math.floorMod(coat, TEXTURES.length)];
    }

    /**
     * 子供は半分の大きさで描く.
     */
    @Override
    protected void scale(Boar animatable, PoseStack poseStack, float partialTick) {
        if(animatable.isBaby()){
            poseStack.scale(0.5f, 0.5f, 0.5f);
        }
    }
}
