// Stand-in for Minecraft's SmeltingRecipe (1.21.1 API): a furnace recipe, one ingredient to one result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(RecipeType.SMELTING, group, ingredient, result);
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }

    /** {"type": "minecraft:smelting", "group", "category", "ingredient", "result", "experience", "cookingtime"}. */
    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        /**
         * This stub accepts any string as "category", discards it, and always writes back "misc",
         * and its network codec omits the category. Vanilla parses the field into a cooking book
         * category, rejects unknown names, and keeps that category on the recipe.
         */
        static final MapCodec<SmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                Codec.STRING.optionalFieldOf("category", "misc").forGetter(r -> "misc"),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(r -> r.ingredient),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(r -> r.experience),
                Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(r -> r.cookingTime)
        ).apply(i, (group, category, ingredient, result, experience, time) -> new SmeltingRecipe(group, ingredient, result, experience, time)));
        static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    buf.writeUtf(r.group);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.ingredient);
                    ItemStack.STREAM_CODEC.encode(buf, r.result);
                    buf.writeFloat(r.experience);
                    buf.writeVarInt(r.cookingTime);
                },
                buf -> new SmeltingRecipe(buf.readUtf(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStack.STREAM_CODEC.decode(buf), buf.readFloat(), buf.readVarInt()));

        @Override public MapCodec<SmeltingRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
