// Stand-in for net.minecraft.client.renderer.item.ItemProperties (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
