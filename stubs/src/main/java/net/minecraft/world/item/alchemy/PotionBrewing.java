// Stand-in for Minecraft's PotionBrewing (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;

public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of(), List.of(), List.of());
    private final List<Ingredient> containers;
    private final List<Mix<Potion>> potionMixes;
    private final List<Mix<Item>> containerMixes;
    private final List<IBrewingRecipe> recipes;

    PotionBrewing(List<Ingredient> containers, List<Mix<Potion>> potionMixes, List<Mix<Item>> containerMixes, List<IBrewingRecipe> recipes) {
        this.recipes = recipes;
        this.containers = containers;
        this.potionMixes = potionMixes;
        this.containerMixes = containerMixes;
    }

    public boolean isIngredient(ItemStack stack) { return isContainerIngredient(stack) || isPotionIngredient(stack); }

    public boolean isContainerIngredient(ItemStack stack) {
        for (IBrewingRecipe r : recipes) if (r.isIngredient(stack)) return true;
        for (Mix<Item> m : containerMixes) if (m.ingredient.test(stack)) return true;
        return false;
    }

    public boolean isPotionIngredient(ItemStack stack) {
        for (Mix<Potion> m : potionMixes) if (m.ingredient.test(stack)) return true;
        return false;
    }

    public boolean isInput(ItemStack stack) {
        for (Ingredient c : containers) if (c.test(stack)) return true;
        return false;
    }

    public ItemStack mix(ItemStack ingredient, ItemStack potionStack) {
        if (potionStack.isEmpty()) return potionStack;
        for (IBrewingRecipe r : recipes) {
            ItemStack out = r.getOutput(potionStack, ingredient);
            if (!out.isEmpty()) return out;
        }
        Optional<Holder<Potion>> potion = potionStack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return potionStack;
        for (Mix<Item> m : containerMixes) {
            if (m.from.value() == potionStack.getItem() && m.ingredient.test(ingredient)) {
                ItemStack out = new ItemStack(m.to.value());
                out.set(DataComponents.POTION_CONTENTS, new PotionContents(potion.get()));
                return out;
            }
        }
        for (Mix<Potion> m : potionMixes) {
            if (m.from.value() == potion.get().value() && m.ingredient.test(ingredient)) {
                // Copies the whole stack with its other components, where Minecraft builds a fresh
                // stack of the same item holding only the new potion.
                ItemStack out = potionStack.copy();
                out.set(DataComponents.POTION_CONTENTS, new PotionContents(m.to));
                return out;
            }
        }
        return potionStack;
    }

    /**
     * Takes no feature flags and registers only three mixes and two container recipes, unlike
     * Minecraft's bootstrap, which builds the full vanilla brewing table.
     */
    public static PotionBrewing bootstrap() {
        Builder b = new Builder();
        b.addContainer(Items.POTION);
        b.addContainer(Items.SPLASH_POTION);
        b.addContainer(Items.LINGERING_POTION);
        b.addContainerRecipe(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION);
        b.addContainerRecipe(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION);
        b.addMix(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD);
        b.addMix(Potions.AWKWARD, Items.BLAZE_POWDER, Potions.STRENGTH);
        b.addMix(Potions.AWKWARD, Items.SUGAR, Potions.SWIFTNESS);
        // NeoForge lets mods add their recipes here.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent(b, net.minecraft.core.RegistryAccess.EMPTY));
        return b.build();
    }

    public static class Builder {
        private final List<Ingredient> containers = new ArrayList<>();
        private final List<Mix<Potion>> potionMixes = new ArrayList<>();
        private final List<Mix<Item>> containerMixes = new ArrayList<>();
        private final List<IBrewingRecipe> recipes = new ArrayList<>();

        public void addRecipe(IBrewingRecipe recipe) { recipes.add(recipe); }

        public void addContainer(Item item) { containers.add(Ingredient.of(item)); }

        /**
         * Neither item is checked to be a potion and no feature flag is checked, whereas
         * Minecraft's builder rejects non-potion items.
         */
        public void addContainerRecipe(Item from, Item ingredient, Item to) {
            containerMixes.add(new Mix<>(Holder.direct(from), Ingredient.of(ingredient), Holder.direct(to)));
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            potionMixes.add(new Mix<>(from, Ingredient.of(ingredient), to));
        }

        public PotionBrewing build() { return new PotionBrewing(List.copyOf(containers), List.copyOf(potionMixes), List.copyOf(containerMixes), List.copyOf(recipes)); }
    }

    record Mix<T>(Holder<T> from, Ingredient ingredient, Holder<T> to) {
    }
}
