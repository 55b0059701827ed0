/*
 * Rewrites a Berkian sheep's drop list in place: each raw or cooked mutton stack is swapped for
 * the matching Berkian mutton at the same count, and every other drop is left alone.
 */
package net.lorrotix.berksheeplesson.entity;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * A Berkian sheep drops like a sheep, but its mutton, raw or cooked, is swapped for its own kind
 * at the same count.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class BerkMeatDrops {
    private BerkMeatDrops() {}

    /**
     * LOW priority runs after normal-priority drop listeners, so mutton they add is swapped too.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDrops(final LivingDropsEvent event) {
        if (!(event.getEntity() instanceof BerkianSheep)) return;
        for (final ItemEntity drop : event.getDrops()) {
            final ItemStack stack = drop.getItem();
            // Null means the drop is neither mutton kind; two mutton become two raw Berkian
            // mutton.
            final Item own =
                    stack.is(Items.MUTTON) ? ModItems.RAW_BERKIAN_MUTTON.get() :
                    stack.is(Items.COOKED_MUTTON) ? ModItems.COOKED_BERKIAN_MUTTON.get() : null;
            // Only the stack inside each entity is replaced, so the list is never resized while
            // iterated; other stack data is not carried over.
            if (own != null) drop.setItem(new ItemStack(own, stack.getCount()));
        }
    }
}
