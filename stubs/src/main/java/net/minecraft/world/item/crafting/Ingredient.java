// Stand-in for Minecraft's Ingredient (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);
    private static final Codec<Item> ITEM_VALUE = BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").codec();
    /** One {"item": id} object or a list of them. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = new Codec<>() {
        @Override public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            List<Item> items = Arrays.stream(input.items).map(ItemStack::getItem).toList();
            return items.size() == 1 ? ITEM_VALUE.encode(items.get(0), ops, prefix) : ITEM_VALUE.listOf().encode(items, ops, prefix);
        }

        // Only {"item": id} objects, or lists of them, decode here, and an empty list becomes
        // EMPTY; vanilla's non-empty codec also accepts {"tag": id} entries and rejects an empty
        // list.
        @Override public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<List<Item>, T>> list = ITEM_VALUE.listOf().decode(ops, input);
            if (list.result().isPresent()) return list.map(p -> Pair.of(of(p.getFirst().toArray(Item[]::new)), p.getSecond()));
            return ITEM_VALUE.decode(ops, input).map(p -> Pair.of(of(p.getFirst()), p.getSecond()));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ing) -> {
                buf.writeVarInt(ing.items.length);
                for (ItemStack s : ing.items) ItemStack.STREAM_CODEC.encode(buf, s);
            },
            buf -> {
                int n = buf.readVarInt();
                List<ItemStack> list = new ArrayList<>();
                for (int i = 0; i < n; i++) list.add(ItemStack.STREAM_CODEC.decode(buf));
                return of(list.stream());
            });
    private final ItemStack[] items;

    protected Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        ItemStack[] arr = stacks.filter(s -> !s.isEmpty()).toArray(ItemStack[]::new);
        return arr.length == 0 ? EMPTY : new Ingredient(arr);
    }

    public ItemStack[] getItems() { return items; }

    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack s : items) if (s.is(stack.getItem())) return true;
        return false;
    }

    public boolean isEmpty() { return items.length == 0; }
}
