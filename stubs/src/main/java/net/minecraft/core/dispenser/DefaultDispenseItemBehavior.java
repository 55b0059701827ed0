// Stand-in for Minecraft's DefaultDispenseItemBehavior (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

/** Runs execute and returns what is left in the slot. */
public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override public final ItemStack dispense(BlockSource source, ItemStack stack) {
        ItemStack left = execute(source, stack);
        playSound(source);
        return left;
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        return stack;
    }

    /** Sound and smoke are client-side effects; the stand-in has none to play. */
    protected void playSound(BlockSource source) {
    }
}
