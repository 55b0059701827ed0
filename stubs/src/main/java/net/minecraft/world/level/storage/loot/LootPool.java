// Stand-in for Minecraft's LootPool (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** When its conditions pass: "rolls" (plus bonus_rolls × luck) weighted picks among the entries whose conditions pass. */
public class LootPool {
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPoolEntryContainer.CODEC.listOf().fieldOf("entries").forGetter(p -> p.entries),
            LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(p -> p.conditions),
            LootItemFunction.DIRECT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(p -> p.functions),
            NumberProvider.CODEC.fieldOf("rolls").forGetter(p -> p.rolls),
            NumberProvider.CODEC.optionalFieldOf("bonus_rolls", new NumberProvider.Constant(0)).forGetter(p -> p.bonusRolls)
    ).apply(i, LootPool::new));

    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls, bonusRolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions, NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.functions = functions;
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!conditions.stream().allMatch(c -> c.test(context))) return;
        Consumer<ItemStack> out = stack -> {
            for (LootItemFunction f : functions) stack = f.apply(stack, context);
            if (!stack.isEmpty()) output.accept(stack);
        };
        int n = rolls.getInt(context) + (int) Math.floor(bonusRolls.getFloat(context) * context.getLuck());
        for (int i = 0; i < n; i++) addRandomItem(out, context);
    }

    private void addRandomItem(Consumer<ItemStack> output, LootContext context) {
        List<LootPoolEntryContainer.LootPoolEntry> choices = new ArrayList<>();
        for (LootPoolEntryContainer e : entries) e.expand(context, choices::add);
        int total = 0;
        // Zero-weight choices stay in this list, while Minecraft keeps only choices of positive
        // weight. So a single positive choice beside zero-weight ones still draws a random number
        // here instead of being taken directly.
        for (LootPoolEntryContainer.LootPoolEntry c : choices) total += c.getWeight(context.getLuck());
        if (choices.isEmpty() || total == 0) return;
        if (choices.size() == 1) {
            choices.get(0).createItemStack(output, context);
            return;
        }
        int pick = context.getRandom().nextInt(total);
        for (LootPoolEntryContainer.LootPoolEntry c : choices) {
            pick -= c.getWeight(context.getLuck());
            if (pick < 0) {
                c.createItemStack(output, context);
                return;
            }
        }
    }
}
