// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
