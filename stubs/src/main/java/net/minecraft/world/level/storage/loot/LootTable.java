// Stand-in for Minecraft's LootTable (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/** A loot_table file: {"type", "pools", "functions"}; a roll runs every pool, then the table's functions, then (as NeoForge does) the global loot modifiers. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("type").forGetter(t -> Optional.empty()),
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools),
            LootItemFunction.DIRECT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(t -> t.functions)
    ).apply(i, (type, pools, functions) -> new LootTable(pools, functions)));

    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    private ResourceLocation lootTableId;

    LootTable(List<LootPool> pools, List<LootItemFunction> functions) {
        this.pools = pools;
        this.functions = functions;
    }

    /** NeoForge: the id the table was loaded under (set once, by the loader). */
    public void setLootTableId(ResourceLocation id) { if (lootTableId == null) lootTableId = id; }
    public ResourceLocation getLootTableId() { return lootTableId; }

    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        // The level goes unused here. Minecraft's splitter drops stacks whose item is not enabled
        // in that level, while this stub passes all stacks on.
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
        // Minecraft tracks the tables being rolled in the context and skips a table already on
        // that path. This stub has no such check, so a table that nests itself recurses without
        // end.
        Consumer<ItemStack> out = stack -> {
            for (LootItemFunction f : functions) stack = f.apply(stack, context);
            if (!stack.isEmpty()) output.accept(stack);
        };
        for (LootPool pool : pools) pool.addRandomItems(out, context);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        LootContext context = new LootContext.Builder(params).create(Optional.empty());
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        getRandomItemsRaw(context, createStackSplitter(params.getLevel(), loot::add));
        if (lootTableId != null) loot = params.getLevel().getServer().getLootModifierManager().modifyLoot(lootTableId, loot, context);
        loot.forEach(output);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }
}
