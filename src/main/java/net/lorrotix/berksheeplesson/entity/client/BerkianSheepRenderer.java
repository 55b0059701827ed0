/*
 * Draws the sheep with a BerkianSheepModel baked from LAYER and a shadow radius of 0.8, adding a
 * grass layer and a flag banner layer on top. It returns one fixed texture for every entity it
 * draws.
 */
package net.lorrotix.berksheeplesson.entity.client;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.race.client.FlagBannerLayer;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for the Berkian sheep, with a fixed skin per renderer instance.
 */
public class BerkianSheepRenderer extends MobRenderer<BerkianSheep, BerkianSheepModel> {
    /**
     * The layer baked from this location must contain parts whose names match those the model
     * constructor looks up.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "berkian_sheep"), "main");

    /** The default skin. */
    private static final ResourceLocation SKIN =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/berkian_sheep.png");

    /** Alternative skin for naturally black sheep. */
    public static final ResourceLocation NATURAL_BLACK_SKIN =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/natural_black_sheep.png");

    private final ResourceLocation skin;

    /**
     * Uses the default skin; the two-argument constructor lets a separate instance use another
     * texture, such as NATURAL_BLACK_SKIN.
     */
    public BerkianSheepRenderer(EntityRendererProvider.Context context) {
        this(context, SKIN);
    }

    public BerkianSheepRenderer(EntityRendererProvider.Context context, ResourceLocation skin) {
        super(context, new BerkianSheepModel(context.bakeLayer(LAYER)), 0.8F);
        this.skin = skin;
        this.addLayer(new BerkianSheepGrassLayer(this, context.getItemRenderer()));
        this.addLayer(new FlagBannerLayer<>(this));
    }

    /**
     * The entity is not consulted, so a sheep that needs a different skin must be drawn by a
     * renderer built with that texture.
     */
    @Override
    public ResourceLocation getTextureLocation(BerkianSheep entity) {
        return this.skin;
    }
}
