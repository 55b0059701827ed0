// Stand-in for net.neoforged.neoforge.common.loot.LootModifier (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.loot;

public class LootModifier {
}
