package net.lorrotix.berksheeplesson.race;

import net.minecraft.world.item.ItemStack;

/**
 * The race tools that the track passes through rather than blocking.
 */
public final class RaceTools {
    private RaceTools() {}

    /** Whether the item in this stack is a selector, tuner or artillery sight. */
    public static boolean passesThrough(ItemStack stack) {
        // instanceof also accepts subclasses. Only the item is checked, so count and data don't
        // matter, and an empty stack returns false.
        return stack.getItem() instanceof RaceSelectorItem
                || stack.getItem() instanceof RaceTunerItem
                || stack.getItem() instanceof ArtillerySightItem;
    }
}
