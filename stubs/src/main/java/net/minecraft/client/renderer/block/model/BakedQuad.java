// Stand-in for net.minecraft.client.renderer.block.model.BakedQuad (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
