// Stand-in for Minecraft's CreativeModeTab (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceLocation> tabsBefore;
    private List<ItemStack> displayItems = List.of();
    private List<ItemStack> searchTabDisplayItems = List.of();

    CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    /**
     * Fills the tab: its own display items, then what listeners add on each mod's bus. A stack of more than one item, or
     * one already in the tab, is refused.
     */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> shown = new ArrayList<>(), searched = new ArrayList<>();
        Output output = (stack, visibility) -> {
            if (stack.getCount() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            List<ItemStack> all = new ArrayList<>(shown);
            all.addAll(searched);
            if (all.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack)))
                throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + displayName.getString());
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) shown.add(stack);
            if (visibility != TabVisibility.PARENT_TAB_ONLY) searched.add(stack);
        };
        displayItemsGenerator.accept(parameters, output);
        ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(this, BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElseThrow(), parameters, output));
        displayItems = shown;
        searchTabDisplayItems = searched;
    }

    public Collection<ItemStack> getDisplayItems() { return Collections.unmodifiableList(displayItems); }

    public Collection<ItemStack> getSearchTabDisplayItems() { return Collections.unmodifiableList(searchTabDisplayItems); }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};
        private final List<ResourceLocation> tabsBefore = new ArrayList<>();

        public Builder title(Component title) { this.displayName = title; return this; }
        /**
         * The icon supplier is stored but never called in this stub; the game builds the tab's
         * icon stack from it.
         */
        public Builder icon(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

        /**
         * These ids are kept but nothing here orders tabs by them; in the game they place this tab
         * after the named ones.
         */
        public Builder withTabsBefore(ResourceLocation... tabs) {
            tabsBefore.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /**
     * Unlike the game's record, this one has no set of enabled feature flags.
     */
    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }
}
