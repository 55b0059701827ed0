// Stand-in for net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

public class SimpleCraftingRecipeSerializer {
}
