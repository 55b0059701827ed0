// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemCondition (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
