package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.entity.Yak;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the yak with one of three coat textures; babies are drawn at half scale. */
public class YakRenderer extends MobRenderer<Yak, YakModel> {
    /**
     * bakeLayer finds the yak mesh by this location, so the layer built from
     * YakModel.createBodyLayer must be registered under the same one.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "yak"), "main");

    // Coat textures, picked by the yak's coat variant. All three share the model's UV layout.
    private static final ResourceLocation[] COATS = {
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/yak_brown.png"),
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/yak_black.png"),
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/yak_gray.png"),
    };

    public YakRenderer(EntityRendererProvider.Context ctx) {
        // 1.0F is the shadow radius.
        super(ctx, new YakModel(ctx.bakeLayer(LAYER)), 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(Yak entity) {
        // floorMod keeps any coat value, even a negative one, in range: 4 gives 1 and -1 gives 2.
        return COATS[Math.floorMod(entity.getCoat(), COATS.length)];
    }

    @Override
    protected void scale(Yak entity, PoseStack pose, float partialTick) {
        if (entity.isBaby()) pose.scale(0.5f, 0.5f, 0.5f);
    }
}
