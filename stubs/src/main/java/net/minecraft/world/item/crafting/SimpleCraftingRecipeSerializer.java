// Stand-in for Minecraft's SimpleCraftingRecipeSerializer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
        this.constructor = constructor;
    }

    @Override public MapCodec<T> codec() {
        return CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).xmap(constructor::create, CraftingRecipe::category);
    }

    @Override public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return StreamCodec.of((buf, r) -> CraftingBookCategory.STREAM_CODEC.encode(buf, r.category()),
                buf -> constructor.create(CraftingBookCategory.STREAM_CODEC.decode(buf)));
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
