// Stand-in for Minecraft's ItemColor (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
