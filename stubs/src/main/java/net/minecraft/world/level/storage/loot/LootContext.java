// Stand-in for net.minecraft.world.level.storage.loot.LootContext (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
