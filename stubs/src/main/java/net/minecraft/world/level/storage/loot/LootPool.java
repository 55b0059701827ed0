// Stand-in for Minecraft's LootPool (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;

public class LootPool {
    private final int rolls;
    private final List<ItemStack> entries;

    LootPool(int rolls, List<ItemStack> entries) {
        this.rolls = rolls;
        this.entries = entries;
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (entries.isEmpty()) return;
        for (int i = 0; i < rolls; i++) output.accept(entries.get(context.getRandom().nextInt(entries.size())).copy());
    }
}
