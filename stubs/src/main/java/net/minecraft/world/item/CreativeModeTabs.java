// Stand-in for Minecraft's CreativeModeTabs (1.21.1 API): the vanilla tabs, holding the vanilla items the stand-in has.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Nine of the game's tabs are here; the search, hotbar, inventory, spawn egg and operator tabs are
 * not.
 */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = create("building_blocks",
            item -> List.of(Items.OAK_PLANKS, Items.SPRUCE_PLANKS, Items.BIRCH_PLANKS, Items.DARK_OAK_PLANKS).contains(item));
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = create("colored_blocks",
            item -> item instanceof BannerItem || path(item).endsWith("wool") || path(item).endsWith("candle"));
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = create("natural_blocks", item -> item == Items.SHORT_GRASS || item == Items.TALL_GRASS);
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = create("functional_blocks", item -> item == Items.FURNACE);
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = create("redstone_blocks", item -> item == Items.TNT);
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = create("tools_and_utilities", item -> item instanceof BucketItem
            || item instanceof ShearsItem || item instanceof InstrumentItem || path(item).endsWith("pickaxe") || item == Items.FLINT_AND_STEEL || item == Items.IRON_AXE);
    public static final ResourceKey<CreativeModeTab> COMBAT = create("combat", item -> item instanceof ArmorItem || item instanceof ShieldItem);
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = create("food_and_drinks", item -> item.getFoodProperties() != null || item instanceof PotionItem);
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = create("ingredients", item -> item instanceof DyeItem || List.of(Items.WHEAT,
            Items.GUNPOWDER, Items.PAPER, Items.BOOK, Items.HONEYCOMB, Items.DRAGON_BREATH, Items.BLAZE_POWDER, Items.SUGAR, Items.NETHER_WART,
            Items.BONE_MEAL, Items.FIRE_CHARGE, Items.EGG).contains(item));

    /** A vanilla tab showing the game's own items that the filter picks, in the order they were registered. */
    private static ResourceKey<CreativeModeTab> create(String name, Predicate<Item> holds) {
        // The game registers its tabs in a bootstrap step, each with a position and an icon, and
        // lists their items by hand; here they are registered when this class loads and filled by
        // filter.
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, CreativeModeTab.builder().title(Component.translatable("itemGroup." + name))
                .displayItems((parameters, output) -> {
                    for (Item item : BuiltInRegistries.ITEM) {
                        if (item != Items.AIR && BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft") && holds.test(item)) output.accept(item);
                    }
                }).build());
        return key;
    }

    private static String path(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).getPath();
    }
}
