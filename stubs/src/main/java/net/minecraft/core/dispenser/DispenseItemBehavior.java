// Stand-in for Minecraft's DispenseItemBehavior (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

public interface DispenseItemBehavior {
    DispenseItemBehavior NOOP = (source, stack) -> stack;

    ItemStack dispense(BlockSource source, ItemStack stack);
}
