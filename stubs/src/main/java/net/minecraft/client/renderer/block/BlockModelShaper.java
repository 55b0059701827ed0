// Stand-in for net.minecraft.client.renderer.block.BlockModelShaper (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block;

public class BlockModelShaper {
}
