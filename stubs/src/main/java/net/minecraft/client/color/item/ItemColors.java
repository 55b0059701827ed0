// Stand-in for Minecraft's ItemColors (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Holds the tint registered for each item; an untinted item gives -1. */
public class ItemColors {
    private final Map<Item, ItemColor> itemColors = new HashMap<>();

    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor colour = itemColors.get(stack.getItem());
        return colour == null ? -1 : colour.getColor(stack, tintIndex);
    }

    public void register(ItemColor colour, ItemLike... items) {
        for (ItemLike item : items) itemColors.put(item.asItem(), colour);
    }
}
