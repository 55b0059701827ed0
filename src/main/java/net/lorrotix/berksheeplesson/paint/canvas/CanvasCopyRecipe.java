package net.lorrotix.berksheeplesson.paint.canvas;

import net.lorrotix.berksheeplesson.recipe.ModRecipes;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * One painted canvas plus one or more blank canvases of the same shape gives the painted canvas once
 * for every canvas in the grid.
 */
public class CanvasCopyRecipe extends CustomRecipe {

    public CanvasCopyRecipe(CraftingBookCategory category) {
        super(category);
    }

    private static boolean painted(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        CompoundTag look = data == null ? null : data.copyTag();
        // Painted means the block entity data holds a "Look" compound with more than the wax flag.
        // Missing data or an empty "Look" counts as blank.
        if (look != null) look.getCompound("Look").remove("Waxed");
        return look != null && look.contains("Look") && !look.getCompound("Look").isEmpty();
    }

    private static boolean canvas(ItemStack stack) {
        return stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof Canvas.Shape;
    }

    /** The one painted stack and the number of blanks, or null when the grid is not that shape. */
    private static Object[] read(CraftingInput grid) {
        ItemStack original = ItemStack.EMPTY;
        int blanks = 0;
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            if (stack.isEmpty()) continue;
            // Any item that is not a canvas rules the recipe out.
            if (!canvas(stack)) return null;

            if (painted(stack)) {
                if (!original.isEmpty()) return null; // two pictures in one recipe has no single answer
                original = stack;
            } else {
                blanks++;
            }
        }
        // Exactly one painted canvas and at least one blank are required.
        if (original.isEmpty() || blanks == 0) return null;

        // A different shape is a different item, so every canvas must be the painted one's item.
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getItem(i);
            if (!stack.isEmpty() && stack.getItem() != original.getItem()) return null;
        }
        // Always {ItemStack, Integer} in this order, which assemble casts back.
        return new Object[] {original, blanks};
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return read(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Object[] found = read(input);
        if (found == null) return ItemStack.EMPTY;

        // One painted canvas for the original plus one for each blank.
        return ((ItemStack) found[0]).copyWithCount(1 + (Integer) found[1]);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Needs at least two slots, one for the painted canvas and one for a blank.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CANVAS_COPY.get();
    }
}
