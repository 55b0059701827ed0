// Stand-in for Minecraft's RecipeHolder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
