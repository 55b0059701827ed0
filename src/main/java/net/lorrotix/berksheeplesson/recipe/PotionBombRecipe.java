package net.lorrotix.berksheeplesson.recipe;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PotionBombs;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * Crafts the potion bomb for the potion in the recipe grid. A bare {@link ShapedRecipe}
 * can't vary the result per input, so this subclass reads the potion in the grid and
 * assembles the matching bomb.
 */
public class PotionBombRecipe extends ShapedRecipe {
    public PotionBombRecipe(ShapedRecipe base) {
        // This copies group, category, pattern, result and notification flag so the shape matches
        // exactly as the wrapped recipe does.
        super(base.getGroup(), base.category(), base.pattern,
                base.getResultItem(RegistryAccess.EMPTY), base.showNotification());
    }

    /** Potion of the first potion item in the crafting grid, or null if it has none. */
    @Nullable
    private static Potion brew(CraftingInput inv) {
        // Only the first potion item is looked at; a later one is ignored even if it holds a
        // different potion.
        for (int i = 0; i < inv.size(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof PotionItem) {
                Potion p = PotionUtils.getPotion(s);
                // A missing or empty potion yields null, which makes matches fail and assemble
                // return EMPTY.
                return (p == null || p == PotionUtils.EMPTY) ? null : p;
            }
        }
        return null;
    }

    @Override
    public boolean matches(CraftingInput inv, Level level) {
        // The shape check runs first; the potion lookup only adds a condition on top.
        if (!super.matches(inv, level)) return false;
        Potion p = brew(inv);
        // Any potion matches; assemble picks its own bomb, or the generic one.
        return p != null;
    }

    @Override
    public ItemStack assemble(CraftingInput inv, HolderLookup.Provider reg) {
        Potion p = brew(inv);
        // EMPTY crafts nothing when no potion is found in the grid.
        return p == null ? ItemStack.EMPTY : PotionBombs.stackFor(p);
    }

    @Override
    public RecipeSerializer<?> getSerializer() { return ModRecipes.POTION_BOMB.get(); }

    public static class Serializer implements RecipeSerializer<PotionBombRecipe> {
        private static final MapCodec<PotionBombRecipe> CODEC = RecipeSerializer.SHAPED_RECIPE.codec()
                .xmap(PotionBombRecipe::new, r -> r);
        private static final StreamCodec<RegistryFriendlyByteBuf, PotionBombRecipe> STREAM =
                RecipeSerializer.SHAPED_RECIPE.streamCodec().map(PotionBombRecipe::new, r -> r);

        @Override public MapCodec<PotionBombRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, PotionBombRecipe> streamCodec() { return STREAM; }
    }
}
