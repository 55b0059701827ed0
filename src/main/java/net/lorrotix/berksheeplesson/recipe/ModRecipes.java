/*
 * Keeps every recipe serializer of the "berksheepmod" namespace in one DeferredRegister. The
 * holders resolve only after register hooks that register onto the mod event bus, and the recipe
 * classes call get() on them from getSerializer. Dragon Horn and Potion Bomb use their own
 * Serializer classes, which wrap shaped recipes. The remaining entries use
 * SimpleCraftingRecipeSerializer built from each recipe's constructor.
 */
package net.lorrotix.berksheeplesson.recipe;

import net.lorrotix.berksheeplesson.carry.BerkianStrength;
import net.lorrotix.berksheeplesson.cold.VikingInsulation;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombRecipe;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasCopyRecipe;
import net.lorrotix.berksheeplesson.race.SilksDyeRecipe;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All mod recipe serializers.
 */
public class ModRecipes {
    /**
     * The namespace here must match the one the recipe files use, or their type ids won't resolve.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "berksheepmod");

    /**
     * Registered as "berksheepmod:dragon_horn"; DragonHornRecipe.getSerializer returns this
     * holder's value.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DragonHornRecipe>> DRAGON_HORN =
            SERIALIZERS.register("dragon_horn", DragonHornRecipe.Serializer::new);

    /**
     * Registered as "berksheepmod:potion_bomb"; like dragon_horn, it wraps a shaped recipe.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<PotionBombRecipe>> POTION_BOMB =
            SERIALIZERS.register("potion_bomb", PotionBombRecipe.Serializer::new);

    // Special crafting recipes with their own matching logic.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<VikingInsulation>> VIKING_INSULATION =
            SERIALIZERS.register("viking_insulation", () ->
                    new SimpleCraftingRecipeSerializer<>(VikingInsulation::new));
    /**
     * SimpleCraftingRecipeSerializer passes only the crafting category to the constructor, so
     * these recipes do their matching in code rather than from a pattern.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BerkianStrength>> BERKIAN_STRENGTH =
            SERIALIZERS.register("berkian_strength", () ->
                    new SimpleCraftingRecipeSerializer<>(BerkianStrength::new));
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<SilksDyeRecipe>> SILKS_DYE =
            SERIALIZERS.register("silks_dye", () ->
                    new SimpleCraftingRecipeSerializer<>(SilksDyeRecipe::new));
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CanvasCopyRecipe>> CANVAS_COPY =
            SERIALIZERS.register("canvas_copy", () ->
                    new SimpleCraftingRecipeSerializer<>(CanvasCopyRecipe::new));
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<PaintBombRecipe>> PAINT_BOMB =
            SERIALIZERS.register("paint_bomb", () ->
                    new SimpleCraftingRecipeSerializer<>(PaintBombRecipe::new));

    /** Registers the serializers on the given event bus. */
    public static void register(IEventBus modEventBus) {
        // Must run during mod construction, before the serializer registry is built, or every
        // holder above stays unbound.
        SERIALIZERS.register(modEventBus);
    }
}
