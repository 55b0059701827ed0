// Stand-in for net.neoforged.neoforge.common.brewing.IBrewingRecipe (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.brewing;

public interface IBrewingRecipe {
}
