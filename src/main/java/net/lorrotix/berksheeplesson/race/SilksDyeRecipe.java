/*
 * Matching and assembling share one grid scan in read. matches runs it with a throwaway list,
 * while assemble keeps the collected dyes and writes them onto a one-count copy of the silks under
 * the "Team" key. A grid is rejected if it holds anything other than silks or dye, a second silks,
 * no dye, or more than three dyes.
 */
package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.recipe.ModRecipes;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * One racing silks with one to three dyes: the result is a single silks carrying the dyes, in grid order, as its
 * team pattern.
 */
public class SilksDyeRecipe extends CustomRecipe {
	public SilksDyeRecipe(CraftingBookCategory category) {
		super(category);
	}

	/** The silks, with their dyes added to {@code dyes}, or {@code null} if the grid does not match. */
	@Nullable
	private static ItemStack read(CraftingInput input, List<DyeColor> dyes) {
		ItemStack silks = ItemStack.EMPTY;
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack in = input.getItem(slot);
			if (in.isEmpty()) {
				continue;
			}
			// A second silks makes read return null, because only one stack can become the result.
			if (in.getItem() instanceof RacingSilksItem) {
				if (!silks.isEmpty()) {
					return null;
				}
				silks = in;
			} else if (in.getItem() instanceof DyeItem dye) {
				// Dyes are appended in slot order, so red in slot 0 and blue in slot 4 give the
				// pattern red, then blue.
				dyes.add(dye.getDyeColor());
			} else {
				return null;
			}
		}
		if (silks.isEmpty() || dyes.isEmpty() || dyes.size() > 3) {
			return null;
		}
		return silks;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return read(input, new ArrayList<>()) != null;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		List<DyeColor> dyes = new ArrayList<>();
		ItemStack silks = read(input, dyes);
		if (silks == null) {
			return ItemStack.EMPTY;
		}
		// A copy with count one leaves the input stack untouched and yields a single silks even
		// when a larger stack sits in the grid.
		ItemStack result = silks.copyWithCount(1);
		new TeamPattern(List.copyOf(dyes)).save(StackTag.getOrCreateTag(result), "Team");
		return result;
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		// One silks plus one dye needs at least two slots, so a 1x2 or 2x1 grid qualifies (1 * 2 =
		// 2).
		return width * height >= 2;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return ModRecipes.SILKS_DYE.get();
	}
}
