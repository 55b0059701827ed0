// Stand-in for Minecraft's LootItemCondition (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /** The stand-in registers no condition types, so no condition can be read or written. */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.STRING.flatXmap(
            type -> DataResult.error(() -> "No loot condition type " + type + " in the stand-in"),
            condition -> DataResult.error(() -> "Cannot encode " + condition));
}
