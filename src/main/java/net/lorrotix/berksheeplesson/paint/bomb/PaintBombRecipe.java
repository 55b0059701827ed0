/*
 * Crafts paint bombs from a shapeless grid. Both matches() and assemble() rescan the grid through
 * read(), which accepts one gunpowder, one paper and one paint item (not a swatch book), returning
 * the paint's solid colour or -1. assemble() then builds MADE bombs of that colour.
 */
package net.lorrotix.berksheeplesson.paint.bomb;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.recipe.ModRecipes;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Gunpowder, paper and one paint make paint bombs of that paint's colour.
 */
public class PaintBombRecipe extends CustomRecipe {
    public static final int MADE = 3;

    public PaintBombRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * The colour being poured, or {@code -1} when the grid is not setting up
     * a bomb.
     */
    private static int read(CraftingInput input) {
        // -1 means both "no paint seen yet" and "rejected". A masked colour is never negative, so
        // matches() only needs to test for >= 0.
        int colour = -1;
        boolean powder = false;
        boolean paper = false;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            // A second gunpowder or paper falls through to the paint test. A second paint fails
            // because colour is already set, and anything else also returns -1.
            if (stack.is(Items.GUNPOWDER) && !powder) powder = true;
            else if (stack.is(Items.PAPER) && !paper) paper = true;
            else if (colour < 0 && DragonPaints.paints(stack)
                    && !(stack.getItem() instanceof SwatchBookItem))
                colour = DragonPaints.solidOf(stack) & 0xFFFFFF; // swatch books are not taken as paint
            else return -1;
        }
        // With gunpowder and paper but no paint, colour stays -1, so the grid does not match.
        return powder && paper ? colour : -1;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return read(input) >= 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider access) {
        int colour = read(input);
        return colour < 0 ? ItemStack.EMPTY : PaintBombItem.of(ModItems.PAINT_BOMB.get(), colour, MADE);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // The three ingredients need at least three cells, in any arrangement.
        return width * height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.PAINT_BOMB.get();
    }
}
