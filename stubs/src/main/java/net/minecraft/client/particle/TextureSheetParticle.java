// Stand-in for net.minecraft.client.particle.TextureSheetParticle (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
