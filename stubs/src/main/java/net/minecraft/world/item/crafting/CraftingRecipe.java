// Stand-in for Minecraft's CraftingRecipe (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();

    @Override default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
