// Stand-in for Minecraft's RecipeType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = simple("smelting");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override public String toString() { return name; }
        };
    }
}
