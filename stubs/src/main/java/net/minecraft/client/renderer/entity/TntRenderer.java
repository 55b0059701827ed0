// Stand-in for Minecraft's TntRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.PrimedTnt;

/**
 * Draws no TNT block, unlike the game's renderer.
 */
public class TntRenderer extends EntityRenderer<PrimedTnt> {
    public TntRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimedTnt entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
