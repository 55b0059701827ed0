// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
}
