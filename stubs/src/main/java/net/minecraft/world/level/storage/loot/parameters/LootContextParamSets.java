// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}
