// Stand-in for Minecraft's TextureAtlas (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Holds the sprites stitched onto it; an unknown name gives the missing sprite, as on the real atlas. */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        texturesByName.put(MISSING, new TextureAtlasSprite(location, new SpriteContents(MISSING, 16, 16), 16, 16, 0, 0));
    }

    /** Stitches a sprite of the given size onto the atlas, in a new row at the bottom. */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = texturesByName.get(name);
        return sprite != null ? sprite : texturesByName.get(MISSING);
    }
}
