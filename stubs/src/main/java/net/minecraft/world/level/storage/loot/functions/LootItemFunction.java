// Stand-in for Minecraft's LootItemFunction (1.21.1 API): a change to a rolled stack.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    /** {"function": type, ...}, read by the codec registered for that type. */
    Codec<LootItemFunction> DIRECT_CODEC = Codec.lazyInitialized(() -> LootItemFunctions.TYPES.byNameCodec().dispatch("function", LootItemFunction::codec, c -> c));

    MapCodec<? extends LootItemFunction> codec();
}
