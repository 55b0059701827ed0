// Stand-in for net.minecraft.client.renderer.block.model.ItemOverrides (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
}
