// Stand-in for net.minecraft.client.color.item.ItemColor (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.color.item;

public interface ItemColor {
}
