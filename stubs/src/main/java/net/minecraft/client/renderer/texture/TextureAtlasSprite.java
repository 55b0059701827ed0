// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
