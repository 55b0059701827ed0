/*
 * Declares the mod's three creative-inventory tabs and fills each with the mod's blocks and items
 * in a fixed display order. Every tab goes through one deferred register under the "berksheepmod"
 * namespace, and `register` attaches that register to the mod event bus. Nothing here builds a tab
 * right away. The registry event later runs each builder supplier, and the game runs each
 * `displayItems` lambda when it fills the tab. At that point every `ModItems`, `ModBlocks`,
 * `PotionBombs` and `SeaFishes` holder read inside must already be bound. The three tabs are
 * chained with `withTabsBefore`, so they appear as sheep, then paints, then wilds.
 */
package net.lorrotix.berksheeplesson.Item;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.SeaFishes;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombItem;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registrations and the one hook that activates them. It is never instantiated,
 * and its fields are read by the rest of the mod only through the holders.
 */
public class ModCreativeModeTabs {
    /**
     * Queues creative tabs for the vanilla creative-tab registry under the "berksheepmod"
     * namespace. Each `register` call below yields a holder whose id is known at once, for example
     * `berksheepmod:berkian_sheep`, but whose tab exists only after this register has run on the
     * event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "berksheepmod");

    /**
     * Main tab: the sheep launcher block is its icon, and it lists guides, launcher and horn
     * blocks, racing hardware, tracks, race tools and potion bombs. The registry name
     * "berkian_sheep" and the translation key "creativetab.berkian_sheep" are separate strings, so
     * renaming one does not rename the other. It sets no `withTabsBefore`, so the platform decides
     * where it sits relative to tabs from other mods.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> Tutorial_Tab = CREATIVE_MODE_TABS.register("berkian_sheep", () ->
            CreativeModeTab.builder().icon(() -> new ItemStack(ModBlocks.SHEEP_LAUNCHER.get()))
                    .title(Component.translatable("creativetab.berkian_sheep"))
                    .displayItems((pParameters, pOutput) -> {
                        // The order of the `accept` calls is the order shown in the tab. Vanilla
                        // refuses to add an identical stack twice to one tab, so an item must not
                        // appear both in a hand-written line and in one of the loops of the same
                        // tab.
                        pOutput.accept(ModItems.BERKIAN_GUIDE.get());
                        pOutput.accept(ModItems.DRAGON_SCALE.get());
                        pOutput.accept(ModBlocks.DRAGON_SCALE_BLOCK.get());
                        // Adding the launcher here is separate from using it as the tab icon. The
                        // icon supplier builds its own stack and does not add anything to the
                        // contents.
                        pOutput.accept(ModBlocks.SHEEP_LAUNCHER.get());
                        pOutput.accept(ModBlocks.BOULDER.get());
                        pOutput.accept(ModBlocks.FLAME_BALL.get());
                        pOutput.accept(ModBlocks.SHEEP_BUCKET.get());
                        pOutput.accept(ModBlocks.DRAGON_HORN.get());
                        pOutput.accept(ModBlocks.IRON_DRAGON_HORN.get());
                        pOutput.accept(ModBlocks.GOLDEN_DRAGON_HORN.get());
                        pOutput.accept(ModBlocks.STONE_DRAGON_HORN.get());
                        pOutput.accept(ModBlocks.PLATFORM.get());
                        pOutput.accept(ModBlocks.PILLAR.get());
                        pOutput.accept(ModBlocks.DRAGON_SIGNAL.get());
                        pOutput.accept(ModBlocks.SHEEP_NET.get());
                        pOutput.accept(ModBlocks.SHEEP_PEN.get());
                        pOutput.accept(ModBlocks.TROPHY.get());
                        pOutput.accept(ModBlocks.RACER_STABLE.get());

                        // Dragon racing hardware.
                        pOutput.accept(ModBlocks.DRAGON_STAND.get());
                        // Blocks are passed straight to `accept`, which takes any item-like value.
                        // The tab therefore shows each block through its item form, and each
                        // listed block needs one.
                        pOutput.accept(ModBlocks.BRACKET_BOARD.get());
                        pOutput.accept(ModBlocks.CHECKPOINT_CORE.get());
                        pOutput.accept(ModBlocks.DRAGON_SCALE_DISPENSER.get());
                        // Unlike the other lines, this adds a stack built by a factory from a base
                        // colour and a three-entry colour array, not a registered item's default
                        // stack. The tab shows exactly that one configuration, and other colour
                        // combinations are not listed.
                        pOutput.accept(DragonTargetItem.of(DyeColor.WHITE,
                                new DyeColor[]{DyeColor.RED, DyeColor.WHITE, DyeColor.RED}));
                        // Dragon-racing track blocks and race tools.
                        pOutput.accept(ModBlocks.LAND_TRACK.get());
                        pOutput.accept(ModBlocks.SEA_TRACK.get());
                        pOutput.accept(ModBlocks.FROZEN_SEA_TRACK.get());
                        pOutput.accept(ModBlocks.ASH_SEA_TRACK.get());
                        pOutput.accept(ModBlocks.AIR_TRACK.get());
                        pOutput.accept(ModBlocks.PHANTOM_TRACK.get());
                        // Race selector, reset wand and tuner are item holders rather than blocks,
                        // so they come from `ModItems`. The tab mixes both registers freely in one
                        // sequence.
                        pOutput.accept(ModItems.RACE_SELECTOR.get());
                        pOutput.accept(ModItems.DIMENSION_RESET_WAND.get());
                        pOutput.accept(ModItems.RACE_TUNER.get());
                        // Artillery sight, racing silks, and the dragon scale barrel and explosive.
                        pOutput.accept(ModItems.ARTILLERY_SIGHT.get());
                        pOutput.accept(ModItems.RACING_SILKS.get());
                        // The barrel and explosive come from `ModBlocks`, while the sight and
                        // silks above come from `ModItems`. Each entry has to be read from the
                        // register that actually holds it.
                        pOutput.accept(ModBlocks.DRAGON_SCALE_BARREL.get());
                        pOutput.accept(ModBlocks.DRAGON_SCALE_EXPLOSIVE.get());

                        // Potion bombs: the generic one first, then each specific bomb in order.
                        pOutput.accept(PotionBombs.GENERIC.get());
                        // Runs after the generic bomb, so the generic one always leads the bomb
                        // group. The rest follow whatever order `ordered()` returns. Since entries
                        // must be unique, that sequence must not yield the generic bomb again.
                        PotionBombs.ordered().forEach(bomb -> pOutput.accept(bomb.get()));
                    })
                    .build());

    /**
     * Paint tab with the paint brush as icon. `withTabsBefore(Tutorial_Tab.getId())` places it
     * directly after the sheep tab. Only the holder's id is read, and that id exists before any
     * tab is built. The call sits inside the supplier lambda, so the field is read after all
     * static fields are set.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PAINT_TAB = CREATIVE_MODE_TABS.register("berkian_paints", () ->
            CreativeModeTab.builder().icon(() -> new ItemStack(ModItems.PAINT_BRUSH.get()))
                    .title(Component.translatable("creativetab.berkian_paints"))
                    .withTabsBefore(Tutorial_Tab.getId())
                    .displayItems((pParameters, pOutput) -> {
                        // One named paint item per vanilla dye colour, in alphabetical colour
                        // order, with the remover last. Adding a colour means adding its line
                        // here, because nothing loops over these items.
                        pOutput.accept(ModItems.BLACK_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.BLUE_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.BROWN_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.CYAN_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.GRAY_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.GREEN_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.LIGHT_BLUE_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.LIGHT_GRAY_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.LIME_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.MAGENTA_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.ORANGE_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.PINK_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.PURPLE_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.RED_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.WHITE_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.YELLOW_DRAGON_PAINT.get());
                        pOutput.accept(ModItems.DRAGON_PAINT_REMOVER.get());

                        // Painting tools, mixed paint, and one paint bomb per dye colour.
                        pOutput.accept(ModItems.PALETTE_KNIFE.get());
                        pOutput.accept(ModItems.PAINT_BRUSH.get());
                        pOutput.accept(ModItems.PATTERN_STAMP.get());
                        pOutput.accept(ModItems.MIXED_PAINT.get());
                        // `DyeColor.values()` yields the sixteen vanilla dyes in declaration
                        // order, white first. Each pass converts the dye through
                        // `PaintGrid.colourOf` and builds a fresh paint-bomb stack from the shared
                        // `PAINT_BOMB` item. The result is sixteen stacks of one item, told apart
                        // only by what `PaintBombItem.of` stores on them. If two dyes ever
                        // produced identical stacks, the second add would be rejected as a
                        // duplicate.
                        for (DyeColor dye : DyeColor.values()) {
                            pOutput.accept(PaintBombItem.of(ModItems.PAINT_BOMB.get(), PaintGrid.colourOf(dye), 1));
                        }
                        // The swatch book and palette plate follow the sixteen generated bombs, so
                        // they always sit after the whole bomb group.
                        pOutput.accept(ModItems.SWATCH_BOOK.get());
                        pOutput.accept(ModItems.PALETTE_PLATE.get());

                        // Special paints.
                        pOutput.accept(ModItems.CLEAR_PAINT.get());
                        pOutput.accept(ModItems.GLOW_PAINT.get());
                        pOutput.accept(ModItems.METALLIC_PAINT.get());
                        pOutput.accept(ModItems.STORM_PAINT.get());

                        // Beeswax and the painting workstation blocks.
                        pOutput.accept(ModItems.BEESWAX.get());
                        // Workstation blocks follow beeswax. Like every block in these lists, they
                        // appear through their item form.
                        pOutput.accept(ModBlocks.SHIELD_STAND.get());
                        pOutput.accept(ModBlocks.PAINTERS_BENCH.get());
                        pOutput.accept(ModBlocks.COLOUR_MIXING_TABLE.get());

                        // One canvas block per canvas shape.
                        ModBlocks.CANVAS_SHAPES.forEach(canvas -> pOutput.accept(canvas.get()));
                        // The blank wall canvas.
                        pOutput.accept(ModItems.WALL_CANVAS.get());
                    })
                    .build());

    /**
     * Wilds tab with the teal algae moss block as icon. `withTabsBefore(PAINT_TAB.getId())` puts
     * it after the paint tab, completing the sheep, paints, wilds chain. Its contents cover ores,
     * regional plants, stones, wood families, vents, weather machines, mobs and food.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WILDS_TAB = CREATIVE_MODE_TABS.register("berkian_wilds", () ->
            CreativeModeTab.builder().icon(() -> new ItemStack(ModBlocks.TEAL_ALGAE_MOSS_BLOCK.get()))
                    .title(Component.translatable("creativetab.berkian_wilds"))
                    .withTabsBefore(PAINT_TAB.getId())
                    .displayItems((pParameters, pOutput) -> {
                        // Biome ores.
                        ModBlocks.BIOME_ORES.forEach(ore -> pOutput.accept(ore.get()));
                        // Fish baskets.
                        pOutput.accept(ModBlocks.FISH_BASKET.get());
                        // The wide basket follows the standard one. Both are blocks shown through
                        // their item form.
                        pOutput.accept(ModBlocks.WIDE_FISH_BASKET.get());

                    // Frozen algae and algae-coated vine.
                    pOutput.accept(ModBlocks.FROZEN_ALGAE.get());
                    // Frozen algae variants run from plain to packed to blue, with the vine
                    // closing the group.
                    pOutput.accept(ModBlocks.PACKED_FROZEN_ALGAE.get());
                    pOutput.accept(ModBlocks.BLUE_FROZEN_ALGAE.get());
                    pOutput.accept(ModBlocks.ALGAE_COATED_VINE.get());

                    // Algae moss, mossy cobblestone, and deepslate/tuff/stone variants.
                    pOutput.accept(ModBlocks.ALGAE_MOSS_BLOCK.get());
                    pOutput.accept(ModBlocks.ALGAE_MOSS_CARPET.get());
                    pOutput.accept(ModBlocks.ALGAE_MOSSY_COBBLESTONE.get());
                    // The teal moss block is the tab icon and also a listed entry. The icon stack
                    // is separate, so this is not a duplicate.
                    pOutput.accept(ModBlocks.TEAL_ALGAE_MOSS_BLOCK.get());
                    pOutput.accept(ModBlocks.SAGE_ALGAE_MOSS_BLOCK.get());
                    pOutput.accept(ModBlocks.ICY_ALGAE_MOSS_BLOCK.get());
                    pOutput.accept(ModBlocks.DEAD_ALGAE_MOSS_BLOCK.get());
                    pOutput.accept(ModBlocks.TEAL_ALGAE_MOSSY_COBBLESTONE.get());
                    pOutput.accept(ModBlocks.SAGE_ALGAE_MOSSY_COBBLESTONE.get());
                    pOutput.accept(ModBlocks.ICY_ALGAE_MOSSY_COBBLESTONE.get());
                    pOutput.accept(ModBlocks.DEAD_ALGAE_MOSSY_COBBLESTONE.get());
                    pOutput.accept(ModBlocks.BARNACLE_DEEPSLATE.get());
                    pOutput.accept(ModBlocks.BARNACLE_TUFF.get());
                    pOutput.accept(ModBlocks.FROSTED_DEEPSLATE.get());
                    pOutput.accept(ModBlocks.FROZEN_DEEPSLATE.get());
                    pOutput.accept(ModBlocks.FROZEN_STONE.get());
                    pOutput.accept(ModBlocks.ALGAE_DEEPSLATE.get());

                    // Basalt, storm cloud, kelp, seagrass, and ember coral.
                    pOutput.accept(ModBlocks.SEA_STACK_BASALT.get());
                    // Storm cloud sits among the basalt and marine plants. Moving it only changes
                    // its position in the tab.
                    pOutput.accept(ModBlocks.STORM_CLOUD.get());
                    pOutput.accept(ModBlocks.ASHEN_KELP.get());
                    pOutput.accept(ModBlocks.ASHEN_SEAGRASS.get());
                    pOutput.accept(ModBlocks.ALGAE_KELP.get());
                    pOutput.accept(ModBlocks.ALGAE_SEAGRASS.get());
                    pOutput.accept(ModBlocks.EMBER_CORAL.get());
                    pOutput.accept(ModBlocks.DEAD_EMBER_CORAL.get());
                    pOutput.accept(ModBlocks.ASH_MOSS_CARPET.get());

                    // Lichen, kelp, sea pickles, mushrooms, ice coral, and bone meals.
                    pOutput.accept(ModBlocks.FROST_LICHEN.get());
                    pOutput.accept(ModBlocks.ICE_KELP.get());
                    pOutput.accept(ModBlocks.FROZEN_SEAGRASS.get());
                    pOutput.accept(ModBlocks.ALGAE_SEA_PICKLE.get());
                    pOutput.accept(ModBlocks.FROZEN_SEA_PICKLE.get());
                    pOutput.accept(ModBlocks.ASHEN_SEA_PICKLE.get());
                    pOutput.accept(ModBlocks.ALGAE_MUSHROOM.get());
                    pOutput.accept(ModBlocks.ASH_MUSHROOM.get());
                    pOutput.accept(ModBlocks.FROST_CAP.get());
                    pOutput.accept(ModBlocks.ICE_CORAL_BLOCK.get());
                    pOutput.accept(ModBlocks.ICE_CORAL.get());
                    // Fans, like the tall grasses, large ferns, signs, snowberries and sea fern
                    // further down, are read from `ModItems` while their neighbours come from
                    // `ModBlocks`. If an entry moves between those registers, its accessor here
                    // must change with it.
                    pOutput.accept(ModItems.ICE_CORAL_FAN.get());
                    pOutput.accept(ModBlocks.DEAD_ICE_CORAL_BLOCK.get());
                    pOutput.accept(ModBlocks.DEAD_ICE_CORAL.get());
                    pOutput.accept(ModItems.DEAD_ICE_CORAL_FAN.get());
                    // Four regional bone meals come first, then the plain super bone meal, then
                    // the four super regional ones in the same tidal, algae, frozen, ashen order.
                    pOutput.accept(ModItems.TIDAL_BONE_MEAL.get());
                    pOutput.accept(ModItems.ALGAE_BONE_MEAL.get());
                    pOutput.accept(ModItems.FROZEN_BONE_MEAL.get());
                    pOutput.accept(ModItems.ASHEN_BONE_MEAL.get());
                    pOutput.accept(ModItems.SUPER_BONE_MEAL.get());
                    pOutput.accept(ModItems.SUPER_TIDAL_BONE_MEAL.get());
                    pOutput.accept(ModItems.SUPER_ALGAE_BONE_MEAL.get());
                    pOutput.accept(ModItems.SUPER_FROZEN_BONE_MEAL.get());
                    pOutput.accept(ModItems.SUPER_ASHEN_BONE_MEAL.get());

                    // Regional grasses, ferns, shrubs, and mosses.
                    pOutput.accept(ModBlocks.ALGAE_GRASS.get());
                    pOutput.accept(ModItems.ALGAE_TALL_GRASS.get());
                    pOutput.accept(ModBlocks.ALGAE_FERN.get());
                    pOutput.accept(ModItems.ALGAE_LARGE_FERN.get());
                    pOutput.accept(ModBlocks.ALGAE_SHRUB.get());
                    pOutput.accept(ModBlocks.FROZEN_GRASS.get());
                    pOutput.accept(ModItems.FROZEN_TALL_GRASS.get());
                    pOutput.accept(ModBlocks.FROZEN_FERN.get());
                    pOutput.accept(ModItems.FROZEN_LARGE_FERN.get());
                    pOutput.accept(ModBlocks.FROZEN_SHRUB.get());
                    pOutput.accept(ModBlocks.ASHEN_GRASS.get());
                    pOutput.accept(ModItems.ASHEN_TALL_GRASS.get());
                    pOutput.accept(ModBlocks.ASHEN_FERN.get());
                    pOutput.accept(ModItems.ASHEN_LARGE_FERN.get());
                    pOutput.accept(ModBlocks.ASHEN_SHRUB.get());
                    pOutput.accept(ModBlocks.BONE_SHRUB.get());
                    pOutput.accept(ModItems.SNOWBERRIES.get());
                    pOutput.accept(ModItems.SEA_FERN.get());
                    pOutput.accept(ModBlocks.MOSS_BEARD.get());
                    pOutput.accept(ModBlocks.DRIP_MOSS.get());
                    pOutput.accept(ModBlocks.GLOW_MOSS_BLOCK.get());
                    pOutput.accept(ModBlocks.GLOW_MOSS_CARPET.get());
                    pOutput.accept(ModBlocks.MOSS_MAT.get());

                    // Curtain, whirlpool, mist gate, and flowers.
                    pOutput.accept(ModBlocks.ALGAE_CURTAIN.get());
                    pOutput.accept(ModBlocks.ALGAE_WHIRLPOOL.get());
                    pOutput.accept(ModBlocks.MIST_GATE.get());
                    pOutput.accept(ModBlocks.TIDEBLOOM.get());
                    pOutput.accept(ModBlocks.MOSSBELL.get());
                    pOutput.accept(ModBlocks.EMBERTHORN.get());
                    pOutput.accept(ModBlocks.FROSTPETAL.get());
                    pOutput.accept(ModBlocks.SUNTHATCH.get());
                    pOutput.accept(ModBlocks.MIREBLOOM.get());
                    pOutput.accept(ModBlocks.GRAVE_LILY.get());

                    // Regional building stones.
                    pOutput.accept(ModBlocks.ALGAE_STONE.get());
                    pOutput.accept(ModBlocks.ASHSTONE.get());
                    pOutput.accept(ModBlocks.ASHEN_ANDESITE.get());
                    pOutput.accept(ModBlocks.ASHEN_DIORITE.get());
                    pOutput.accept(ModBlocks.ASHEN_CALCITE.get());
                    pOutput.accept(ModBlocks.ASHEN_TUFF.get());
                    pOutput.accept(ModBlocks.ALGAE_ANDESITE.get());
                    pOutput.accept(ModBlocks.ALGAE_DIORITE.get());
                    pOutput.accept(ModBlocks.ALGAE_CALCITE.get());
                    pOutput.accept(ModBlocks.ALGAE_TUFF.get());
                    pOutput.accept(ModBlocks.FROZEN_ANDESITE.get());
                    pOutput.accept(ModBlocks.FROZEN_DIORITE.get());
                    pOutput.accept(ModBlocks.FROZEN_CALCITE.get());
                    pOutput.accept(ModBlocks.FROZEN_TUFF.get());

                    // Regional soils, sands, gravels, and wood families.
                    pOutput.accept(ModBlocks.ALGAE_SOIL.get());
                    pOutput.accept(ModBlocks.ASH_SOIL.get());
                    pOutput.accept(ModBlocks.PERMAFROST.get());
                    pOutput.accept(ModBlocks.BLACK_SAND.get());
                    pOutput.accept(ModBlocks.ASHEN_GRAVEL.get());
                    pOutput.accept(ModBlocks.ALGAE_LOG.get());
                    pOutput.accept(ModBlocks.ALGAE_WOOD.get());
                    pOutput.accept(ModBlocks.STRIPPED_ALGAE_LOG.get());
                    pOutput.accept(ModBlocks.STRIPPED_ALGAE_WOOD.get());
                    pOutput.accept(ModBlocks.ALGAE_PLANKS.get());
                    pOutput.accept(ModBlocks.ALGAE_STAIRS.get());
                    pOutput.accept(ModBlocks.ALGAE_SLAB.get());
                    pOutput.accept(ModBlocks.ALGAE_FENCE.get());
                    pOutput.accept(ModBlocks.ALGAE_FENCE_GATE.get());
                    pOutput.accept(ModBlocks.ALGAE_DOOR.get());
                    pOutput.accept(ModBlocks.ALGAE_TRAPDOOR.get());
                    pOutput.accept(ModBlocks.ALGAE_BUTTON.get());
                    pOutput.accept(ModBlocks.ALGAE_PRESSURE_PLATE.get());
                    // Signs and hanging signs are taken from `ModItems`, not `ModBlocks`, unlike
                    // the rest of the wood family around them.
                    pOutput.accept(ModItems.ALGAE_SIGN.get());
                    pOutput.accept(ModItems.ALGAE_HANGING_SIGN.get());
                    pOutput.accept(ModBlocks.ALGAE_LEAVES.get());
                    pOutput.accept(ModBlocks.ALGAE_SAPLING.get());
                    pOutput.accept(ModBlocks.FROZEN_LOG.get());
                    pOutput.accept(ModBlocks.FROZEN_WOOD.get());
                    pOutput.accept(ModBlocks.STRIPPED_FROZEN_LOG.get());
                    pOutput.accept(ModBlocks.STRIPPED_FROZEN_WOOD.get());
                    pOutput.accept(ModBlocks.FROZEN_PLANKS.get());
                    pOutput.accept(ModBlocks.FROZEN_STAIRS.get());
                    pOutput.accept(ModBlocks.FROZEN_SLAB.get());
                    pOutput.accept(ModBlocks.FROZEN_FENCE.get());
                    pOutput.accept(ModBlocks.FROZEN_FENCE_GATE.get());
                    pOutput.accept(ModBlocks.FROZEN_DOOR.get());
                    pOutput.accept(ModBlocks.FROZEN_TRAPDOOR.get());
                    pOutput.accept(ModBlocks.FROZEN_BUTTON.get());
                    pOutput.accept(ModBlocks.FROZEN_PRESSURE_PLATE.get());
                    pOutput.accept(ModItems.FROZEN_SIGN.get());
                    pOutput.accept(ModItems.FROZEN_HANGING_SIGN.get());
                    pOutput.accept(ModBlocks.FROZEN_LEAVES.get());
                    pOutput.accept(ModBlocks.FROZEN_SAPLING.get());
                    pOutput.accept(ModBlocks.ASHEN_LOG.get());
                    pOutput.accept(ModBlocks.ASHEN_WOOD.get());
                    pOutput.accept(ModBlocks.STRIPPED_ASHEN_LOG.get());
                    pOutput.accept(ModBlocks.STRIPPED_ASHEN_WOOD.get());
                    pOutput.accept(ModBlocks.ASHEN_PLANKS.get());
                    pOutput.accept(ModBlocks.ASHEN_STAIRS.get());
                    pOutput.accept(ModBlocks.ASHEN_SLAB.get());
                    pOutput.accept(ModBlocks.ASHEN_FENCE.get());
                    pOutput.accept(ModBlocks.ASHEN_FENCE_GATE.get());
                    pOutput.accept(ModBlocks.ASHEN_DOOR.get());
                    pOutput.accept(ModBlocks.ASHEN_TRAPDOOR.get());
                    pOutput.accept(ModBlocks.ASHEN_BUTTON.get());
                    pOutput.accept(ModBlocks.ASHEN_PRESSURE_PLATE.get());
                    pOutput.accept(ModItems.ASHEN_SIGN.get());
                    pOutput.accept(ModItems.ASHEN_HANGING_SIGN.get());
                    pOutput.accept(ModBlocks.ASHEN_SAPLING.get());
                    pOutput.accept(ModBlocks.ASHEN_CACTUS.get());
                    // Algae and frozen gravel and sand sit after the ashen family, apart from the
                    // soils group above.
                    pOutput.accept(ModBlocks.ALGAE_GRAVEL.get());
                    pOutput.accept(ModBlocks.ALGAE_SAND.get());
                    pOutput.accept(ModBlocks.FROZEN_GRAVEL.get());
                    pOutput.accept(ModBlocks.FROZEN_SAND.get());

                    // Mossy stones, corals, vents, grass blocks, and weather machines.
                    pOutput.accept(ModBlocks.MOSSY_GRAVEL.get());
                    // Mossy stone variants follow mossy gravel in the same andesite, diorite,
                    // calcite, tuff order used for the regional stones.
                    pOutput.accept(ModBlocks.MOSSY_STONE.get());
                    pOutput.accept(ModBlocks.MOSSY_ANDESITE.get());
                    pOutput.accept(ModBlocks.MOSSY_DIORITE.get());
                    pOutput.accept(ModBlocks.MOSSY_CALCITE.get());
                    pOutput.accept(ModBlocks.MOSSY_TUFF.get());
                    pOutput.accept(ModBlocks.MAGMA_CORAL_BLOCK.get());
                    pOutput.accept(ModBlocks.DEAD_MAGMA_CORAL_BLOCK.get());
                    pOutput.accept(ModBlocks.ALGAE_CORAL.get());
                    pOutput.accept(ModBlocks.DEAD_ALGAE_CORAL.get());
                    pOutput.accept(ModBlocks.ALGAE_CORAL_BLOCK.get());
                    pOutput.accept(ModBlocks.DEAD_ALGAE_CORAL_BLOCK.get());
                    pOutput.accept(ModBlocks.BLOWHOLE.get());
                    pOutput.accept(ModBlocks.STEAM_VENT.get());
                    pOutput.accept(ModBlocks.ALGAE_GRASS_BLOCK.get());
                    pOutput.accept(ModBlocks.ASHEN_GRASS_BLOCK.get());
                    pOutput.accept(ModBlocks.FROZEN_GRASS_BLOCK.get());
                    // Vents and blowholes are interleaved with the grass blocks, and the weather
                    // machines close the group with their wild and redstone variants.
                    pOutput.accept(ModBlocks.CALDERA_VENT.get());
                    pOutput.accept(ModBlocks.SCAULDRON_SINTER.get());
                    pOutput.accept(ModBlocks.BOILING_BLOWHOLE.get());
                    pOutput.accept(ModBlocks.WEATHER_VANE.get());
                    pOutput.accept(ModBlocks.WHIRLPOOL_GENERATOR.get());
                    pOutput.accept(ModBlocks.THUNDERDRUM_CANNON.get());
                    pOutput.accept(ModBlocks.WILD_WHIRLPOOL_GENERATOR.get());
                    pOutput.accept(ModBlocks.WILD_THUNDERDRUM_CANNON.get());
                    pOutput.accept(ModBlocks.REDSTONE_BLOWHOLE.get());
                    pOutput.accept(ModBlocks.REDSTONE_BOILING_BLOWHOLE.get());

                    // Spawn eggs.
                    pOutput.accept(ModItems.BERKIAN_SHEEP_SPAWN_EGG.get());
                    // Spawn eggs for land mobs. These come from `ModItems` because they are items
                    // with no block form.
                    pOutput.accept(ModItems.NATURAL_BLACK_SHEEP_SPAWN_EGG.get());
                    pOutput.accept(ModItems.BERKIAN_CHICKEN_SPAWN_EGG.get());
                    pOutput.accept(ModItems.THOUSAND_YEAR_OLD_EGG.get());
                    pOutput.accept(ModItems.YAK_SPAWN_EGG.get());
                    pOutput.accept(ModItems.BOAR_SPAWN_EGG.get());
                    // Meats.
                    pOutput.accept(ModItems.RAW_YAK_MEAT.get());
                    pOutput.accept(ModItems.COOKED_YAK_MEAT.get());
                    pOutput.accept(ModItems.RAW_BOAR_MEAT.get());
                    pOutput.accept(ModItems.COOKED_BOAR_MEAT.get());
                    pOutput.accept(ModItems.RAW_BERKIAN_MUTTON.get());
                    pOutput.accept(ModItems.COOKED_BERKIAN_MUTTON.get());
                    pOutput.accept(ModItems.RAW_BERKIAN_CHICKEN.get());
                    pOutput.accept(ModItems.COOKED_BERKIAN_CHICKEN.get());

                    // Sea fish: each kind gets its egg, raw and cooked food, and bucket.
                    pOutput.accept(ModItems.NORTHERN_FISH_SPAWN_EGG.get());
                    // Northern fish is listed by hand ahead of the loop, with the same egg, raw,
                    // cooked, bucket order the loop uses for every other kind.
                    pOutput.accept(ModItems.RAW_NORTHERN_FISH.get());
                    pOutput.accept(ModItems.COOKED_NORTHERN_FISH.get());
                    pOutput.accept(ModItems.NORTHERN_FISH_BUCKET.get());
                    // Walks `SeaFishes.ALL` in its iteration order and adds four entries for each
                    // kind: egg, raw, cooked, bucket. A new kind added to that collection shows up
                    // here without any edit. The northern fish must not also be in that
                    // collection, or its four stacks would be added twice.
                    for (SeaFishes.Kind kind : SeaFishes.ALL) {
                        pOutput.accept(kind.egg.get());
                        pOutput.accept(kind.raw.get());
                        pOutput.accept(kind.cooked.get());
                        pOutput.accept(kind.bucket.get());
                    }
                    // Milk, wool, and tusk.
                    pOutput.accept(ModItems.YAK_MILK.get());
                    // Yak milk, yak wool and boar tusk close the tab after every fish kind.
                    pOutput.accept(ModItems.YAK_WOOL.get());
                    pOutput.accept(ModItems.BOAR_TUSK.get());
                    })
                    .build());

    /**
     * Must be called once with the mod event bus while the mod is being constructed, before
     * registry events fire. If it is not, no tab is registered and none of the holders above ever
     * bind.
     */
    public static void register(IEventBus eventBus) {
        // Attaches the deferred register's listener to the bus. The tab suppliers run later, when
        // the creative-tab registry event fires.
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
