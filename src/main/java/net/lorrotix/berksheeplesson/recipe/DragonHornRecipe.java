/*
 * Wraps a parsed shaped recipe so the crafted result carries the voice of the horn in the grid.
 * The Serializer reuses the vanilla shaped-recipe codecs and converts through the constructor.
 * assemble builds the normal result, then copies the voice of the first InstrumentItem it finds
 * onto the output's "instrument" tag.
 */
package net.lorrotix.berksheeplesson.recipe;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.HornVoice;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Copies the instrument voice of the horn ingredient in a Dragon Horn recipe onto the
 * result. A bare shaped recipe can't do this: the result is assembled without ever looking
 * at the ingredients.
 */
public class DragonHornRecipe extends ShapedRecipe {
    public DragonHornRecipe(ShapedRecipe base) {
        // The stored result item doesn't depend on registries, so RegistryAccess.EMPTY is enough
        // to read it back out.
        super(base.getGroup(), base.category(), base.pattern,
                base.getResultItem(RegistryAccess.EMPTY), base.showNotification());
    }

    @Override
    public ItemStack assemble(CraftingInput inv, HolderLookup.Provider reg) {
        ItemStack out = super.assemble(inv, reg);
        // Only the first instrument item counts: the loop breaks after it even when its voice is
        // null, leaving the output unchanged.
        for (int i = 0; i < inv.size(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!(stack.getItem() instanceof InstrumentItem)) continue;

            ResourceLocation voice = HornVoice.of(stack);
            // A voice whose location prints as "ns:path" is stored as the string "ns:path".
            if (voice != null) StackTag.getOrCreateTag(out).putString("instrument", voice.toString());
            break;
        }
        return out;
    }

    @Override
    public RecipeSerializer<?> getSerializer() { return ModRecipes.DRAGON_HORN.get(); }

    public static class Serializer implements RecipeSerializer<DragonHornRecipe> {
        /**
         * Decoding wraps the shaped recipe, and encoding passes it through unchanged because this
         * class is a ShapedRecipe.
         */
        private static final MapCodec<DragonHornRecipe> CODEC = RecipeSerializer.SHAPED_RECIPE.codec()
                .xmap(DragonHornRecipe::new, r -> r);
        private static final StreamCodec<RegistryFriendlyByteBuf, DragonHornRecipe> STREAM = RecipeSerializer.SHAPED_RECIPE.streamCodec()
                .map(DragonHornRecipe::new, r -> r);

        @Override public MapCodec<DragonHornRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, DragonHornRecipe> streamCodec() { return STREAM; }
    }
}
