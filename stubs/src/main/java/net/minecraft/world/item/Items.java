// Stand-in for Minecraft's Items (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.Foods;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item SHORT_GRASS = register("short_grass", new BlockItem(Blocks.SHORT_GRASS, new Item.Properties()));
    public static final Item TALL_GRASS = register("tall_grass", new DoubleHighBlockItem(Blocks.TALL_GRASS, new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    /**
     * Vanilla seeds plant their crops; these seed items are plain items in this stub and place
     * nothing.
     */
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item MELON_SEEDS = register("melon_seeds", new Item(new Item.Properties()));
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item(new Item.Properties()));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item(new Item.Properties()));
    public static final Item DISPENSER = register("dispenser", new BlockItem(Blocks.DISPENSER, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item LINGERING_POTION = register("lingering_potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
    /**
     * Vanilla raw and cooked mutton are food; this stub gives them no food, so they cannot be
     * eaten.
     */
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties()));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(new Item.Properties()));
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item(new Item.Properties()));
    /**
     * Vanilla fire charges light fires when used on a block; here the fire charge is a plain item.
     */
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item TNT = register("tnt", new BlockItem(Blocks.TNT, new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    // Vanilla items the mod's loot tables and recipes name.
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FLOWER_POT = register("flower_pot", new BlockItem(Blocks.FLOWER_POT, new Item.Properties()));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties().durability(64)));
    public static final Item GOAT_HORN = register("goat_horn", new InstrumentItem(new Item.Properties().stacksTo(1),
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.INSTRUMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("goat_horns"))));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", armour(ArmorItem.Type.HELMET, 15));
    public static final Item IRON_HELMET = register("iron_helmet", armour(ArmorItem.Type.HELMET, 15));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armour(ArmorItem.Type.CHESTPLATE, 15));
    public static final Item IRON_LEGGINGS = register("iron_leggings", armour(ArmorItem.Type.LEGGINGS, 15));
    public static final Item IRON_BOOTS = register("iron_boots", armour(ArmorItem.Type.BOOTS, 15));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item HONEYCOMB = register("honeycomb", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().stacksTo(1)));
    /**
     * In vanilla the oak, dark oak and birch planks are placeable block items; here they are plain
     * items, unlike the spruce planks.
     */
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item SPRUCE_PLANKS = register("spruce_planks", new BlockItem(Blocks.SPRUCE_PLANKS, new Item.Properties()));
    public static final Item DARK_OAK_PLANKS = register("dark_oak_planks", new Item(new Item.Properties()));
    public static final Item BIRCH_PLANKS = register("birch_planks", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item SNOWBALL = register("snowball", new SnowballItem(new Item.Properties().stacksTo(16)));
    /**
     * Vanilla eggs are thrown when used, flint and steel lights fires and a furnace can be placed;
     * in this stub all three are plain items.
     */
    public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FURNACE = register("furnace", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item NETHER_WART = register("nether_wart", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));
    /**
     * Vanilla carrots and potatoes are food that also plant crops; this stub gives them neither.
     */
    public static final Item CARROT = register("carrot", new Item(new Item.Properties()));
    public static final Item POTATO = register("potato", new Item(new Item.Properties()));
    public static final Item BEETROOT = register("beetroot", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item WHITE_WOOL = register("white_wool", new BlockItem(Blocks.WHITE_WOOL, new Item.Properties()));
    public static final Item COD = register("cod", new Item(new Item.Properties().food(Foods.COD)));
    /**
     * Salmon, tropical fish and pufferfish reuse the cod's food values here; in vanilla each has
     * its own, and pufferfish poisons.
     */
    public static final Item SALMON = register("salmon", new Item(new Item.Properties().food(Foods.COD)));
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item(new Item.Properties().food(Foods.COD)));
    public static final Item PUFFERFISH = register("pufferfish", new Item(new Item.Properties().food(Foods.COD)));
    public static final Item CANDLE = register("candle", new BlockItem(Blocks.CANDLE, new Item.Properties()));

    static {
        // The dyed things of every colour: wool, banners, dyes and candles (white wool is above).
        for (DyeColor color : DyeColor.values()) {
            String name = color.getName();
            if (color != DyeColor.WHITE) register(name + "_wool", new BlockItem(block(name + "_wool"), new Item.Properties()));
            register(name + "_banner", new BannerItem(block(name + "_banner"), block(name + "_wall_banner"), new Item.Properties().stacksTo(16), color));
            register(name + "_dye", new DyeItem(color, new Item.Properties()));
            register(name + "_candle", new BlockItem(block(name + "_candle"), new Item.Properties()));
        }
    }

    /** A piece of armour whose durability is its type's share of the material's factor. */
    private static Item armour(ArmorItem.Type type, int durability) { return new ArmorItem(type, new Item.Properties().durability(type.getDurability(durability))); }

    private static Block block(String name) { return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(name)); }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
