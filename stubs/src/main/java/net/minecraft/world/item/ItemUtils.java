// Stand-in for Minecraft's ItemUtils (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack, boolean preventDuplicates) {
        boolean creative = player.getAbilities().instabuild;
        if (preventDuplicates && creative) {
            // Vanilla adds the filled stack only when the inventory holds none like it; this stub
            // always adds it.
            player.getInventory().add(filledStack);
            return emptyStack;
        }
        if (!creative) emptyStack.shrink(1);
        if (emptyStack.isEmpty()) return filledStack;
        if (!player.getInventory().add(filledStack)) player.drop(filledStack, false);
        return emptyStack;
    }

    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack) {
        return createFilledResult(emptyStack, player, filledStack, true);
    }
}
