// Stand-in for Minecraft's LootItemCondition (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /** A condition in a loot file: {"condition": type, ...}, read by the codec registered for that type. */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.lazyInitialized(() -> LootItemConditions.TYPES.byNameCodec().dispatch("condition", LootItemCondition::codec, c -> c));

    MapCodec<? extends LootItemCondition> codec();
}
