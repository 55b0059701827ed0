// Stand-in for Minecraft's ItemStackLinkedSet (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenCustomHashSet;
import java.util.Set;

public class ItemStackLinkedSet {
    public static Set<ItemStack> createTypeAndComponentsSet() {
        return new ObjectLinkedOpenCustomHashSet<>(new Hash.Strategy<ItemStack>() {
            @Override public int hashCode(ItemStack stack) { return stack == null ? 0 : stack.getItem().hashCode(); }

            @Override public boolean equals(ItemStack a, ItemStack b) {
                return a == b || a != null && b != null && a.isEmpty() == b.isEmpty() && ItemStack.isSameItemSameComponents(a, b);
            }
        });
    }
}
