// Stand-in for Minecraft's LootTable (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<LootPool> pools;

    LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        return stack -> {
            if (stack.getCount() < stack.getMaxStackSize()) {
                output.accept(stack);
                return;
            }
            int left = stack.getCount();
            while (left > 0) {
                ItemStack part = stack.copyWithCount(Math.min(stack.getMaxStackSize(), left));
                left -= part.getCount();
                output.accept(part);
            }
        };
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.addRandomItems(output, context);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItemsRaw(new LootContext.Builder(params).create(Optional.empty()), createStackSplitter(params.getLevel(), output));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }
}
