/*
 * Declares the mod's items on one NeoForge DeferredRegister under the "berksheepmod" namespace.
 * Each static field queues a registry name and a supplier, and the supplier builds the item only
 * when the item registry event fires, so ModBlocks holders read inside it are already bound by
 * then. Most entries are plain Items, vanilla placement classes fed with mod blocks, or the mod's
 * own item classes given stack size, rarity or food settings. Loading the class queues the entries
 * in field order; register then lets PotionBombs add its entries and attaches the register to the
 * bus, which must happen before registry events fire.
 */
package net.lorrotix.berksheeplesson.Item;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.cold.HopelesslyFrozen;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.lorrotix.berksheeplesson.paint.PatternStampItem;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombItem;
import net.lorrotix.berksheeplesson.paint.canvas.GlazedPaintingItem;
import net.lorrotix.berksheeplesson.paint.canvas.WallCanvasItem;
import net.lorrotix.berksheeplesson.paint.clear.ClearPaintItem;
import net.lorrotix.berksheeplesson.paint.glow.GlowPaintItem;
import net.lorrotix.berksheeplesson.paint.mask.Masks;
import net.lorrotix.berksheeplesson.paint.mix.MixedPaintItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.race.ArtillerySightItem;
import net.lorrotix.berksheeplesson.race.RaceSelectorItem;
import net.lorrotix.berksheeplesson.race.RaceTunerItem;
import net.lorrotix.berksheeplesson.race.RacingSilksItem;
import net.lorrotix.berksheeplesson.worldgen.DimensionReset;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Never instantiated; its only state is the static register and the holders it returns. Every
 * holder is typed DeferredHolder<Item, Item>, so callers that need a subclass method (for example
 * on AquaticBoneMealItem) must cast the result of get(), and get() only works once the item
 * registry event has run.
 */
public class ModItems {

    /**
     * Must stay the first static field: static initialisers run top to bottom, and every field
     * below calls ITEMS.register, which would hit a null register if this line moved lower.
     * Registry names passed below must be unique within the namespace, because DeferredRegister
     * rejects a duplicate name when it is queued.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "berksheepmod");

    // Dragon paint items — one per dye color
    public static final DeferredHolder<Item, Item> BLACK_DRAGON_PAINT = ITEMS.register(
            "black_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    /**
     * Dragon paints carry no properties of their own, so each stacks to the default 64 and has no
     * use action; any behaviour must come from code that checks for these holders.
     */
    public static final DeferredHolder<Item, Item> BLUE_DRAGON_PAINT = ITEMS.register(
            "blue_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> BROWN_DRAGON_PAINT = ITEMS.register(
            "brown_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> CYAN_DRAGON_PAINT = ITEMS.register(
            "cyan_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> GRAY_DRAGON_PAINT = ITEMS.register(
            "gray_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> GREEN_DRAGON_PAINT = ITEMS.register(
            "green_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> LIGHT_BLUE_DRAGON_PAINT = ITEMS.register(
            "light_blue_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> LIGHT_GRAY_DRAGON_PAINT = ITEMS.register(
            "light_gray_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> LIME_DRAGON_PAINT = ITEMS.register(
            "lime_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> MAGENTA_DRAGON_PAINT = ITEMS.register(
            "magenta_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ORANGE_DRAGON_PAINT = ITEMS.register(
            "orange_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PINK_DRAGON_PAINT = ITEMS.register(
            "pink_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PURPLE_DRAGON_PAINT = ITEMS.register(
            "purple_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> RED_DRAGON_PAINT = ITEMS.register(
            "red_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> WHITE_DRAGON_PAINT = ITEMS.register(
            "white_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> YELLOW_DRAGON_PAINT = ITEMS.register(
            "yellow_dragon_paint",
            () -> new Item(new Item.Properties())
    );

    // Spawn eggs for the mod's mobs
    public static final DeferredHolder<Item, Item> BERKIAN_SHEEP_SPAWN_EGG = ITEMS.register(
            "berkian_sheep_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.BERKIAN_SHEEP,
                    0xE7E4DC,  // pale wool base
                    0x6B5644,  // brown
                    new Item.Properties()
            )
    );

    /**
     * Spawn eggs take the entity holder itself rather than calling get(), so DeferredSpawnEggItem
     * resolves the entity type only when it first needs it. The two ints are 0xRRGGBB colours:
     * base first, spots second.
     */
    public static final DeferredHolder<Item, Item> NATURAL_BLACK_SHEEP_SPAWN_EGG = ITEMS.register(
            "natural_black_sheep_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.NATURAL_BLACK_SHEEP,
                    0x262221,  // near-black wool base
                    0x36343A,
                    new Item.Properties()
            )
    );

    /**
     * Same pattern as the sheep eggs: the chicken entity holder is handed over unresolved, and the
     * two colour values only tint the egg texture.
     */
    public static final DeferredHolder<Item, Item> BERKIAN_CHICKEN_SPAWN_EGG = ITEMS.register(
            "berkian_chicken_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.BERKIAN_CHICKEN,
                    0xB0622C,
                    0xCE1E22,
                    new Item.Properties()
            )
    );

    /**
     * alwaysEdible lets a player eat this even with a full hunger bar. With the vanilla formula
     * saturation = nutrition × modifier × 2, it restores 4 hunger points and 4 × 0.3 × 2 = 2.4
     * saturation.
     */
    public static final DeferredHolder<Item, Item> THOUSAND_YEAR_OLD_EGG = ITEMS.register(
            "thousand_year_old_egg",
            () -> new ThousandYearEggItem(new Item.Properties()
                    .rarity(Rarity.RARE)
                    .food(new FoodProperties.Builder()
                            .nutrition(4)
                            .saturationModifier(0.3f)
                            .alwaysEdible()
                            .build()))
    );

    // Yak
    public static final DeferredHolder<Item, Item> YAK_SPAWN_EGG = ITEMS.register(
            "yak_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.YAK,
                    0x443626,  // dark brown wool
                    0xA1A1A1,
                    new Item.Properties()
            )
    );

    /**
     * craftRemainder leaves an empty bucket in the crafting grid when the milk is used in a
     * recipe, and stacksTo(1) keeps it to one per slot like a vanilla milk bucket.
     */
    public static final DeferredHolder<Item, Item> YAK_MILK = ITEMS.register(
            "yak_milk",
            () -> new YakMilkItem(new Item.Properties()
                    .craftRemainder(Items.BUCKET)
                    .stacksTo(1))
    );

    // Boar
    public static final DeferredHolder<Item, Item> BOAR_SPAWN_EGG = ITEMS.register(
            "boar_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.BOAR,
                    0x32364A,  // dark dusky coat
                    0xDCD2B6,  // pale tusk
                    new Item.Properties()
            )
    );

    /**
     * Plain material item with default stack size and no behaviour of its own.
     */
    public static final DeferredHolder<Item, Item> BOAR_TUSK = ITEMS.register(
            "boar_tusk",
            () -> new Item(new Item.Properties())
    );

    // Plain food properties with the given nutrition and saturation
    private static FoodProperties meat(int nutrition, float saturation) {
        // Builds a fresh FoodProperties on every call, with no effects and without alwaysEdible,
        // so these meats can only be eaten when hungry. It is only called inside suppliers, so it
        // runs during the register event, not at class load.
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build();
    }

    /**
     * Raw meats use a modifier of 0.3; for example 4 hunger gives 4 × 0.3 × 2 = 2.4 saturation.
     */
    public static final DeferredHolder<Item, Item> RAW_YAK_MEAT = ITEMS.register(
            "raw_yak_meat",
            () -> new Item(new Item.Properties().food(meat(4, 0.3f)))
    );

    /**
     * Cooked meats use 0.8; 9 hunger gives 9 × 0.8 × 2 = 14.4 saturation, a large gain over the
     * raw 2.4.
     */
    public static final DeferredHolder<Item, Item> COOKED_YAK_MEAT = ITEMS.register(
            "cooked_yak_meat",
            () -> new Item(new Item.Properties().food(meat(9, 0.8f)))
    );

    public static final DeferredHolder<Item, Item> RAW_BOAR_MEAT = ITEMS.register(
            "raw_boar_meat",
            () -> new Item(new Item.Properties().food(meat(3, 0.3f)))
    );

    public static final DeferredHolder<Item, Item> COOKED_BOAR_MEAT = ITEMS.register(
            "cooked_boar_meat",
            () -> new Item(new Item.Properties().food(meat(8, 0.8f)))
    );

    public static final DeferredHolder<Item, Item> RAW_BERKIAN_MUTTON = ITEMS.register(
            "raw_berkian_mutton",
            () -> new Item(new Item.Properties().food(meat(2, 0.3f)))
    );

    public static final DeferredHolder<Item, Item> COOKED_BERKIAN_MUTTON = ITEMS.register(
            "cooked_berkian_mutton",
            () -> new Item(new Item.Properties().food(meat(7, 0.8f)))
    );

    /**
     * Reuses the vanilla raw chicken food object unchanged, including any effect it carries,
     * instead of going through meat().
     */
    public static final DeferredHolder<Item, Item> RAW_BERKIAN_CHICKEN = ITEMS.register(
            "raw_berkian_chicken",
            () -> new Item(new Item.Properties().food(Foods.CHICKEN))
    );

    /**
     * Cooked chicken uses its own 0.7 modifier: 6 × 0.7 × 2 = 8.4 saturation.
     */
    public static final DeferredHolder<Item, Item> COOKED_BERKIAN_CHICKEN = ITEMS.register(
            "cooked_berkian_chicken",
            () -> new Item(new Item.Properties().food(meat(6, 0.7f)))
    );

    /**
     * Plain crafting material with no properties set.
     */
    public static final DeferredHolder<Item, Item> YAK_WOOL = ITEMS.register(
            "yak_wool",
            () -> new Item(new Item.Properties())
    );

    // Snowberries plant the bush and, when eaten, grant a minute of Warmed.
    public static final DeferredHolder<Item, Item> SNOWBERRIES = ITEMS.register(
            "snowberries",
            () -> new ItemNameBlockItem(
                    ModBlocks.SNOWBERRY_BUSH.get(),
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(2)
                            .saturationModifier(0.1f)
                            .effect(() -> new MobEffectInstance(HopelesslyFrozen.WARMED, 1200), 1.0f)
                            .build())
            )
    );

    // Biome-specific signs.
    public static final DeferredHolder<Item, Item> ASHEN_SIGN = ITEMS.register(
            "ashen_sign",
            () -> new SignItem(
                    new Item.Properties().stacksTo(16),
                    ModBlocks.ASHEN_SIGN.get(),
                    ModBlocks.ASHEN_WALL_SIGN.get()
            )
    );

    /**
     * HangingSignItem takes the hanging block, then the wall-hanging block, then the properties,
     * while SignItem takes the properties first; swapping the blocks would place the wrong variant
     * against walls. Stacks of 16 match vanilla signs.
     */
    public static final DeferredHolder<Item, Item> ASHEN_HANGING_SIGN = ITEMS.register(
            "ashen_hanging_sign",
            () -> new HangingSignItem(
                    ModBlocks.ASHEN_HANGING_SIGN.get(),
                    ModBlocks.ASHEN_WALL_HANGING_SIGN.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    /**
     * Same shape as the ashen sign: standing block first, wall block second, both read from
     * ModBlocks inside the supplier so they are bound before the item is built.
     */
    public static final DeferredHolder<Item, Item> FROZEN_SIGN = ITEMS.register(
            "frozen_sign",
            () -> new SignItem(
                    new Item.Properties().stacksTo(16),
                    ModBlocks.FROZEN_SIGN.get(),
                    ModBlocks.FROZEN_WALL_SIGN.get()
            )
    );

    public static final DeferredHolder<Item, Item> FROZEN_HANGING_SIGN = ITEMS.register(
            "frozen_hanging_sign",
            () -> new HangingSignItem(
                    ModBlocks.FROZEN_HANGING_SIGN.get(),
                    ModBlocks.FROZEN_WALL_HANGING_SIGN.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    public static final DeferredHolder<Item, Item> ALGAE_SIGN = ITEMS.register(
            "algae_sign",
            () -> new SignItem(
                    new Item.Properties().stacksTo(16),
                    ModBlocks.ALGAE_SIGN.get(),
                    ModBlocks.ALGAE_WALL_SIGN.get()
            )
    );

    public static final DeferredHolder<Item, Item> ALGAE_HANGING_SIGN = ITEMS.register(
            "algae_hanging_sign",
            () -> new HangingSignItem(
                    ModBlocks.ALGAE_HANGING_SIGN.get(),
                    ModBlocks.ALGAE_WALL_HANGING_SIGN.get(),
                    new Item.Properties().stacksTo(16)
            )
    );

    // Super bone meals — the same kinds as below, with the super flag set.
    public static final DeferredHolder<Item, Item> SUPER_BONE_MEAL = ITEMS.register(
            "super_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.VANILLA, new Item.Properties(), true)
    );

    /**
     * The third constructor argument is the super flag; every super entry passes true, and
     * Kind.VANILLA is registered only in this super form.
     */
    public static final DeferredHolder<Item, Item> SUPER_TIDAL_BONE_MEAL = ITEMS.register(
            "super_tidal_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.TIDAL, new Item.Properties(), true)
    );

    public static final DeferredHolder<Item, Item> SUPER_ALGAE_BONE_MEAL = ITEMS.register(
            "super_algae_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.ALGAE, new Item.Properties(), true)
    );

    public static final DeferredHolder<Item, Item> SUPER_FROZEN_BONE_MEAL = ITEMS.register(
            "super_frozen_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.FROZEN, new Item.Properties(), true)
    );

    public static final DeferredHolder<Item, Item> SUPER_ASHEN_BONE_MEAL = ITEMS.register(
            "super_ashen_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.ASHEN, new Item.Properties(), true)
    );

    // Regular aquatic bone meal items, one kind per biome.
    public static final DeferredHolder<Item, Item> TIDAL_BONE_MEAL = ITEMS.register(
            "tidal_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.TIDAL, new Item.Properties())
    );

    /**
     * The two-argument constructor is used for all regular kinds, so the flag stays at whatever
     * that constructor sets.
     */
    public static final DeferredHolder<Item, Item> ALGAE_BONE_MEAL = ITEMS.register(
            "algae_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.ALGAE, new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> FROZEN_BONE_MEAL = ITEMS.register(
            "frozen_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.FROZEN, new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ASHEN_BONE_MEAL = ITEMS.register(
            "ashen_bone_meal",
            () -> new AquaticBoneMealItem(AquaticBoneMealItem.Kind.ASHEN, new Item.Properties())
    );

    // Tall variant block items
    public static final DeferredHolder<Item, Item> ALGAE_TALL_GRASS = ITEMS.register(
            "algae_tall_grass",
            () -> new DoubleHighBlockItem(ModBlocks.ALGAE_TALL_GRASS.get(), new Item.Properties())
    );

    /**
     * DoubleHighBlockItem places both halves of the plant from one item; the block's own placement
     * rules decide whether the space above is usable.
     */
    public static final DeferredHolder<Item, Item> ALGAE_LARGE_FERN = ITEMS.register(
            "algae_large_fern",
            () -> new DoubleHighBlockItem(ModBlocks.ALGAE_LARGE_FERN.get(), new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> FROZEN_TALL_GRASS = ITEMS.register(
            "frozen_tall_grass",
            () -> new DoubleHighBlockItem(ModBlocks.FROZEN_TALL_GRASS.get(), new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> FROZEN_LARGE_FERN = ITEMS.register(
            "frozen_large_fern",
            () -> new DoubleHighBlockItem(ModBlocks.FROZEN_LARGE_FERN.get(), new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ASHEN_TALL_GRASS = ITEMS.register(
            "ashen_tall_grass",
            () -> new DoubleHighBlockItem(ModBlocks.ASHEN_TALL_GRASS.get(), new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ASHEN_LARGE_FERN = ITEMS.register(
            "ashen_large_fern",
            () -> new DoubleHighBlockItem(ModBlocks.ASHEN_LARGE_FERN.get(), new Item.Properties())
    );

    // Coral fans — the item places the wall variant when used against a vertical face.
    public static final DeferredHolder<Item, Item> ICE_CORAL_FAN = ITEMS.register(
            "ice_coral_fan",
            () -> new StandingAndWallBlockItem(
                    ModBlocks.ICE_CORAL_FAN.get(),
                    ModBlocks.ICE_CORAL_WALL_FAN.get(),
                    new Item.Properties(),
                    Direction.DOWN
            )
    );

    /**
     * Direction.DOWN marks the floor case: placing against the ground uses the standing fan, while
     * a horizontal face picks the wall fan, as with vanilla coral fans.
     */
    public static final DeferredHolder<Item, Item> DEAD_ICE_CORAL_FAN = ITEMS.register(
            "dead_ice_coral_fan",
            () -> new StandingAndWallBlockItem(
                    ModBlocks.DEAD_ICE_CORAL_FAN.get(),
                    ModBlocks.DEAD_ICE_CORAL_WALL_FAN.get(),
                    new Item.Properties(),
                    Direction.DOWN
            )
    );

    /**
     * Placed as a two-block-tall plant through the same DoubleHighBlockItem path as the tall
     * grasses.
     */
    public static final DeferredHolder<Item, Item> SEA_FERN = ITEMS.register(
            "sea_fern",
            () -> new DoubleHighBlockItem(ModBlocks.SEA_FERN.get(), new Item.Properties())
    );

    // Northern fish — food, bucket and spawn egg.
    public static final DeferredHolder<Item, Item> RAW_NORTHERN_FISH = ITEMS.register(
            "raw_northern_fish",
            () -> new Item(new Item.Properties().food(Foods.COD))
    );

    /**
     * Reuses the vanilla cooked cod food values, so the fish restores the same hunger and
     * saturation as cooked cod.
     */
    public static final DeferredHolder<Item, Item> COOKED_NORTHERN_FISH = ITEMS.register(
            "cooked_northern_fish",
            () -> new Item(new Item.Properties().food(Foods.COOKED_COD))
    );

    /**
     * Unlike the spawn eggs, the bucket needs the resolved entity type, so
     * ModEntities.NORTHERN_FISH must be bound when this supplier runs. Emptying it places water,
     * plays the fish bucket sound and releases the fish; it stacks to 1 like vanilla fish buckets.
     */
    public static final DeferredHolder<Item, Item> NORTHERN_FISH_BUCKET = ITEMS.register(
            "northern_fish_bucket",
            () -> new MobBucketItem(
                    ModEntities.NORTHERN_FISH.get(),
                    Fluids.WATER,
                    SoundEvents.BUCKET_EMPTY_FISH,
                    new Item.Properties().stacksTo(1)
            )
    );

    /**
     * Colours tint the egg only; the fish holder is passed unresolved as with the other eggs.
     */
    public static final DeferredHolder<Item, Item> NORTHERN_FISH_SPAWN_EGG = ITEMS.register(
            "northern_fish_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.NORTHERN_FISH,
                    0x6E9E96,
                    0xBACBDA,
                    new Item.Properties()
            )
    );

    /**
     * Spawn egg for the MRS_MILDEW entity, built the same way as the other eggs.
     */
    public static final DeferredHolder<Item, Item> MRS_MILDEW_SPAWN_EGG = ITEMS.register(
            "mrs_mildew_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.MRS_MILDEW,
                    0x767E68,
                    0x7C6654,
                    new Item.Properties()
            )
    );

    /**
     * Plain material item with default properties.
     */
    public static final DeferredHolder<Item, Item> DRAGON_SCALE = ITEMS.register(
            "dragon_scale",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> DRAGON_PAINT_REMOVER = ITEMS.register(
            "dragon_paint_remover",
            () -> new Item(new Item.Properties())
    );

    /**
     * Limited to one per slot and shown with epic rarity colouring; all behaviour lives in
     * DimensionReset.WandItem.
     */
    public static final DeferredHolder<Item, Item> DIMENSION_RESET_WAND = ITEMS.register(
            "dimension_reset_wand",
            () -> new DimensionReset.WandItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );

    /**
     * The race tools and the sight below each stack to 1, which keeps any per-stack data on a
     * single item.
     */
    public static final DeferredHolder<Item, Item> RACE_SELECTOR = ITEMS.register(
            "race_selector",
            () -> new RaceSelectorItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> RACE_TUNER = ITEMS.register(
            "race_tuner",
            () -> new RaceTunerItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> ARTILLERY_SIGHT = ITEMS.register(
            "artillery_sight",
            () -> new ArtillerySightItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> PALETTE_KNIFE = ITEMS.register(
            "palette_knife",
            () -> new PaletteKnifeItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> PAINT_BRUSH = ITEMS.register(
            "paint_brush",
            () -> new PaintBrushItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> BERKIAN_GUIDE = ITEMS.register(
            "berkian_guide",
            () -> new GuideBookItem(new Item.Properties().stacksTo(1))
    );

    /**
     * Uses the default stack size of 64, unlike the single-stack painting tools around it.
     */
    public static final DeferredHolder<Item, Item> MIXED_PAINT = ITEMS.register(
            "mixed_paint",
            () -> new MixedPaintItem(new Item.Properties())
    );

    /**
     * Thrown paint items share the vanilla snowball and ender pearl stack limit of 16.
     */
    public static final DeferredHolder<Item, Item> PAINT_BOMB = ITEMS.register(
            "paint_bomb",
            () -> new PaintBombItem(new Item.Properties().stacksTo(16))
    );

    public static final DeferredHolder<Item, Item> SWATCH_BOOK = ITEMS.register(
            "swatch_book",
            () -> new SwatchBookItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> PATTERN_STAMP = ITEMS.register(
            "pattern_stamp",
            () -> new PatternStampItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> PALETTE_PLATE = ITEMS.register(
            "palette_plate",
            () -> new PalettePlateItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredHolder<Item, Item> CLEAR_PAINT = ITEMS.register(
            "clear_paint",
            () -> new ClearPaintItem(new Item.Properties().stacksTo(16))
    );

    public static final DeferredHolder<Item, Item> GLOW_PAINT = ITEMS.register(
            "glow_paint",
            () -> new GlowPaintItem(new Item.Properties().stacksTo(16))
    );

    // Mask pot items, each with its own hint translation key.

    public static final DeferredHolder<Item, Item> METALLIC_PAINT = ITEMS.register(
            "metallic_paint",
            () -> new Masks.PotItem(new Item.Properties().stacksTo(16),
                    "item.berksheepmod.metallic_paint.hint")
    );

    /**
     * The second argument is a translation key handed to Masks.PotItem; it follows the
     * item.berksheepmod.<name>.hint pattern, so renaming an item means renaming the key in the
     * language files too.
     */
    public static final DeferredHolder<Item, Item> STORM_PAINT = ITEMS.register(
            "storm_paint",
            () -> new Masks.PotItem(new Item.Properties().stacksTo(16),
                    "item.berksheepmod.storm_paint.hint")
    );

    /**
     * The canvas and painting items keep default properties, so they stack to 64.
     */
    public static final DeferredHolder<Item, Item> WALL_CANVAS = ITEMS.register(
            "wall_canvas",
            () -> new WallCanvasItem(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> GLAZED_PAINTING = ITEMS.register(
            "glazed_painting",
            () -> new GlazedPaintingItem(new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> RACING_SILKS = ITEMS.register(
            "racing_silks",
            () -> new RacingSilksItem(new Item.Properties().stacksTo(16))
    );

    /**
     * Built on the same PotItem class as the mask paints, but without stacksTo, so beeswax stacks
     * to 64 while metallic and storm paint stop at 16.
     */
    public static final DeferredHolder<Item, Item> BEESWAX = ITEMS.register(
            "beeswax",
            () -> new Masks.PotItem(new Item.Properties(),
                    "item.berksheepmod.beeswax.hint")
    );

    /**
     * Called once with the bus that fires registry events; DeferredRegister refuses to be attached
     * to a bus a second time.
     */
    public static void register(IEventBus eventBus) {
        // Potion bomb items are added to the register before it is attached to the bus
        PotionBombs.registerAll();
        // Attaching last means all entries, including the potion bomb ones, are already queued
        // when the register event fires; entries added after that event are rejected.
        ITEMS.register(eventBus);
    }
}
