/*
 * Declares the mod's blocks in one NeoForge DeferredRegister and, for most of them, an item of the
 * same name in ModItems.ITEMS. Each static field holds a DeferredHolder whose supplier runs later,
 * when the block registry is built. Some suppliers call get() on an earlier holder, so they rely
 * on entries being created in the order they were added, which is declaration order. Blocks that
 * must exist without their own item go through BLOCKS.register directly, while the registerBlock
 * helpers add the item as well. register(IEventBus) attaches the register to the bus, and
 * registerPots links the mod's flowers to the vanilla flower pot.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.Item.DragonHornItem;
import net.lorrotix.berksheeplesson.Item.DragonTargetItem;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.eruption.CalderaVentBlock;
import net.lorrotix.berksheeplesson.paint.canvas.Canvas;
import net.lorrotix.berksheeplesson.weather.ThunderdrumCannonBlock;
import net.lorrotix.berksheeplesson.weather.WeatherVaneBlock;
import net.lorrotix.berksheeplesson.weather.WhirlpoolGeneratorBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseCoralFanBlock;
import net.minecraft.world.level.block.BaseCoralPlantBlock;
import net.minecraft.world.level.block.BaseCoralWallFanBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.CoralBlock;
import net.minecraft.world.level.block.CoralFanBlock;
import net.minecraft.world.level.block.CoralPlantBlock;
import net.minecraft.world.level.block.CoralWallFanBlock;
import net.minecraft.world.level.block.DeadBushBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RedStoneOreBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, and field order matters because static initialisers run top to bottom.
 * BLOCKS must come before every holder, and BIOME_ORES must exist before the static block that
 * fills it.
 */
public class ModBlocks {
    /**
     * Declared first because every field initialiser below calls register on it. If it were moved
     * lower, those calls would read a still-null static field during class initialisation and
     * throw NullPointerException. The namespace given here prefixes each block id, so "platform"
     * becomes berksheepmod:platform.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "berksheepmod");

    /**
     * ofFullCopy takes every setting of the iron block, and the chained calls then override single
     * settings. Here only the sound changes, so hardness and the other copied values stay as
     * iron's.
     */
    public static final DeferredHolder<Block, Block> DRAGON_SCALE_BLOCK = registerBlock("dragon_scale_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).sound(SoundType.AMETHYST)));

    /**
     * strength(2f) sets both destroy time and explosion resistance to 2, replacing the copied iron
     * values. noOcclusion stops the renderer and light engine treating the block as an opaque full
     * cube, so neighbouring faces are not culled against it.
     */
    public static final DeferredHolder<Block, Block> SHEEP_BUCKET = registerBlock("sheep_bucket",
            () -> new SheepBucketBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOD).strength(2f).noOcclusion()));

    /**
     * Same base as the bucket but with destroy time and resistance of 3 instead of 2.
     */
    public static final DeferredHolder<Block, Block> SHEEP_LAUNCHER = registerBlock("sheep_launcher",
            () -> new SheepLauncherBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOD).strength(3f).noOcclusion()));

    /**
     * Has no noOcclusion, so unlike most custom blocks here it still occludes its neighbours like
     * a full cube.
     */
    public static final DeferredHolder<Block, Block> DRAGON_SIGNAL = registerBlock("dragon_signal",
            () -> new DragonSignalBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOL).strength(1.5f)));

    /**
     * Starts from stone rather than iron. The sound is reset to stone even though the copy already
     * carries it, and the strength of 2 replaces stone's values.
     */
    public static final DeferredHolder<Block, Block> PLATFORM = registerBlock("platform",
            () -> new PlatformBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .sound(SoundType.STONE).noOcclusion().strength(2f)));

    public static final DeferredHolder<Block, Block> PILLAR = registerBlock("pillar",
            () -> new PillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .sound(SoundType.STONE).noOcclusion().strength(2f)));

    /**
     * Uses the three-argument registerBlock, so its item is built by DragonHornItem::new rather
     * than as a plain BlockItem. randomTicks lets this block receive random ticks, which the iron,
     * golden and stone horns below do not request.
     */
    public static final DeferredHolder<Block, Block> DRAGON_HORN = registerBlock("dragon_horn",
            () -> new CopperDragonHornBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.COPPER).noOcclusion().randomTicks().strength(3f)),
            DragonHornItem::new);

    /**
     * The iron, golden and stone horns share DragonHornBlock. They differ only in the copied base
     * block, the sound and the HornMaterial constant handed to the constructor, and all three use
     * DragonHornItem for their items.
     */
    public static final DeferredHolder<Block, Block> IRON_DRAGON_HORN = registerBlock("iron_dragon_horn",
            () -> new DragonHornBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.METAL).noOcclusion().strength(3f), HornMaterial.IRON),
            DragonHornItem::new);

    /**
     * Copies the gold block, so its base settings and map colour come from gold before
     * strength(3f) overrides hardness and resistance.
     */
    public static final DeferredHolder<Block, Block> GOLDEN_DRAGON_HORN = registerBlock("golden_dragon_horn",
            () -> new DragonHornBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GOLD_BLOCK)
                    .sound(SoundType.METAL).noOcclusion().strength(3f), HornMaterial.GOLD),
            DragonHornItem::new);

    /**
     * The stone horn keeps stone's map colour and tool settings through the copy; only sound,
     * occlusion and strength are overridden.
     */
    public static final DeferredHolder<Block, Block> STONE_DRAGON_HORN = registerBlock("stone_dragon_horn",
            () -> new DragonHornBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .sound(SoundType.STONE).noOcclusion().strength(3f), HornMaterial.STONE),
            DragonHornItem::new);

    /**
     * Net, pen and trophy are all RaceZoneSourceBlock. The net and trophy use the constructor
     * without a shape, while the pen also passes RaceZoneSourceBlock.PEN_SHAPE.
     */
    public static final DeferredHolder<Block, Block> SHEEP_NET = registerBlock("sheep_net",
            () -> new RaceZoneSourceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOL).strength(1.5f).noOcclusion()));

    /**
     * The extra PEN_SHAPE argument is the only constructor difference from the net and trophy.
     */
    public static final DeferredHolder<Block, Block> SHEEP_PEN = registerBlock("sheep_pen",
            () -> new RaceZoneSourceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOD).strength(2f).noOcclusion(), RaceZoneSourceBlock.PEN_SHAPE));

    /**
     * The trophy copies the gold block, so it takes gold's base settings, unlike the net and pen,
     * which copy iron.
     */
    public static final DeferredHolder<Block, Block> TROPHY = registerBlock("trophy",
            () -> new RaceZoneSourceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GOLD_BLOCK)
                    .sound(SoundType.METAL).strength(2f).noOcclusion()));

    /**
     * Copies the hay block and then overrides its sound with wood and its strength with 2.
     */
    public static final DeferredHolder<Block, Block> RACER_STABLE = registerBlock("racer_stable",
            () -> new RacerStableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.HAY_BLOCK)
                    .sound(SoundType.WOOD).strength(2f).noOcclusion()));

    /**
     * A wooden-sounding block built from an iron copy, with the same strength and occlusion
     * overrides as the racer stable.
     */
    public static final DeferredHolder<Block, Block> DRAGON_STAND = registerBlock("dragon_stand",
            () -> new DragonStandBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOD).strength(2f).noOcclusion()));

    public static final DeferredHolder<Block, Block> BRACKET_BOARD = registerBlock("bracket_board",
            () -> new BracketBoardBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.WOOD).strength(2.5f).noOcclusion()));

    public static final DeferredHolder<Block, Block> CHECKPOINT_CORE = registerBlock("checkpoint_core",
            () -> new CheckpointCoreBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.STONE).strength(2f).noOcclusion()));

    /**
     * Copies the barrel's properties but keeps the barrel's own strength, since none is set here.
     */
    public static final DeferredHolder<Block, Block> DRAGON_SCALE_BARREL = registerBlock(
            "dragon_scale_barrel",
            () -> new DragonScaleBarrelBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL)
                    .sound(SoundType.WOOD).noOcclusion()));

    /**
     * Registered with BLOCKS.register rather than registerBlock, so no item is created for it
     * here. noCollission lets entities pass through it, and strength 0.2 makes it break almost at
     * once.
     */
    public static final DeferredHolder<Block, Block> POTION_BOMB = BLOCKS.register(
            "potion_bomb",
            () -> new PotionBombBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                    .sound(SoundType.GLASS).strength(0.2f).noCollission().noOcclusion()));

    /**
     * Copies TNT's properties; only the sound is replaced.
     */
    public static final DeferredHolder<Block, Block> DRAGON_SCALE_EXPLOSIVE = registerBlock(
            "dragon_scale_explosive",
            () -> new DragonScaleExplosiveBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TNT)
                    .sound(SoundType.AMETHYST)));

    /**
     * A plain Block, so it has no behaviour beyond the copied stone settings. noOcclusion lets a
     * non-cube model render without culling its neighbours.
     */
    public static final DeferredHolder<Block, Block> BOULDER = registerBlock("boulder",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .strength(1.8f).noOcclusion()));

    /**
     * lightLevel(s -> 10) ignores the state argument, so every state of the flame ball emits light
     * level 10.
     */
    public static final DeferredHolder<Block, Block> FLAME_BALL = registerBlock("flame_ball",
            () -> new FlameBallBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .strength(1.5f).lightLevel(s -> 10).noOcclusion()));

    /**
     * Copies iron but swaps the sound and sets strength 2.
     */
    public static final DeferredHolder<Block, Block> DRAGON_SCALE_DISPENSER = registerBlock(
            "dragon_scale_dispenser",
            () -> new DragonScaleDispenserBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .sound(SoundType.AMETHYST).strength(2f)));

    // How far track blocks light their surroundings (0-15).
    private static final int TRACK_LIGHT = 15;

    /**
     * Each track gets its properties from trackProperties and its item from TrackItem::new via the
     * three-argument registerBlock. The Surface value decides the track kind, and light is
     * TRACK_LIGHT or a literal.
     */
    public static final DeferredHolder<Block, Block> LAND_TRACK = registerBlock("land_track",
            () -> new TrackBlock(trackProperties(SoundType.STONE, true, TRACK_LIGHT), TrackBlock.Surface.LAND),
            TrackItem::new);

    /**
     * A sea-surface track at full brightness, differing from land_track in sound and Surface.
     */
    public static final DeferredHolder<Block, Block> SEA_TRACK = registerBlock("sea_track",
            () -> new TrackBlock(trackProperties(SoundType.WET_GRASS, true, TRACK_LIGHT), TrackBlock.Surface.SEA),
            TrackItem::new);

    /**
     * Reuses Surface.SEA with light 5 and a glass sound. It therefore differs from sea_track only
     * in sound and brightness.
     */
    public static final DeferredHolder<Block, Block> FROZEN_SEA_TRACK = registerBlock("frozen_sea_track",
            () -> new TrackBlock(trackProperties(SoundType.GLASS, true, 5), TrackBlock.Surface.SEA),
            TrackItem::new);

    /**
     * Another Surface.SEA track, dark (light 0) and with a sand sound.
     */
    public static final DeferredHolder<Block, Block> ASH_SEA_TRACK = registerBlock("ash_sea_track",
            () -> new TrackBlock(trackProperties(SoundType.SAND, true, 0), TrackBlock.Surface.SEA),
            TrackItem::new);

    /**
     * An air-surface track at full light.
     */
    public static final DeferredHolder<Block, Block> AIR_TRACK = registerBlock("air_track",
            () -> new TrackBlock(trackProperties(SoundType.WOOL, true, TRACK_LIGHT), TrackBlock.Surface.AIR),
            TrackItem::new);

    /**
     * Shares Surface.AIR and the wool sound with air_track but emits no light.
     */
    public static final DeferredHolder<Block, Block> STORM_CLOUD = registerBlock("storm_cloud",
            () -> new TrackBlock(trackProperties(SoundType.WOOL, true, 0), TrackBlock.Surface.AIR),
            TrackItem::new);

    /* ===== BIOME FLORA ===== */

    public static final DeferredHolder<Block, Block> ASHEN_KELP = registerBlock("ashen_kelp",
            () -> new SeaPlants.Kelp(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.KELP).mapColor(MapColor.COLOR_GRAY),
                    () -> ModBlocks.ASHEN_KELP_PLANT.get(), false));
    /**
     * Head and body refer to each other through suppliers: the kelp head points at this plant
     * block, and this plant points back at the head. The head's lambda uses the qualified
     * ModBlocks.ASHEN_KELP_PLANT because javac rejects a simple-name read of a later static field
     * inside an initialiser as an illegal forward reference. This field comes later and can use
     * the simple name. It is registered without an item, so it only appears as part of a grown
     * kelp.
     */
    public static final DeferredHolder<Block, Block> ASHEN_KELP_PLANT = BLOCKS.register("ashen_kelp_plant",
            () -> new SeaPlants.KelpPlant(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.KELP_PLANT).mapColor(MapColor.COLOR_GRAY),
                    () -> ASHEN_KELP.get(), false));
    /**
     * Seagrass follows the same pairing: the short plant gets a supplier of its tall form, written
     * with the qualified name because the tall form is declared after it.
     */
    public static final DeferredHolder<Block, Block> ASHEN_SEAGRASS = registerBlock("ashen_seagrass",
            () -> new SeaPlants.Seagrass(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SEAGRASS).mapColor(MapColor.COLOR_GRAY),
                    () -> ModBlocks.ASHEN_TALL_SEAGRASS.get(), false));
    /**
     * The tall form has no item and points back at the short seagrass. The final false matches the
     * other ashen plants.
     */
    public static final DeferredHolder<Block, Block> ASHEN_TALL_SEAGRASS = BLOCKS.register("ashen_tall_seagrass",
            () -> new SeaPlants.TallSeagrass(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_SEAGRASS).mapColor(MapColor.COLOR_GRAY),
                    () -> ASHEN_SEAGRASS.get(), false));

    /**
     * The algae variants wrap their properties in NightGlow.glowing before construction and pass
     * true as the last argument, where the ashen and ice variants pass false. The cyan map colour
     * is set on the properties before they are wrapped.
     */
    public static final DeferredHolder<Block, Block> ALGAE_KELP = registerBlock("algae_kelp",
            () -> new SeaPlants.Kelp(
                    NightGlow.glowing(BlockBehaviour.Properties.ofFullCopy(Blocks.KELP).mapColor(MapColor.COLOR_CYAN)),
                    () -> ModBlocks.ALGAE_KELP_PLANT.get(), true));
    /**
     * Body of the algae kelp, built the same way as the head and registered without an item.
     */
    public static final DeferredHolder<Block, Block> ALGAE_KELP_PLANT = BLOCKS.register("algae_kelp_plant",
            () -> new SeaPlants.KelpPlant(
                    NightGlow.glowing(BlockBehaviour.Properties.ofFullCopy(Blocks.KELP_PLANT).mapColor(MapColor.COLOR_CYAN)),
                    () -> ALGAE_KELP.get(), true));
    /**
     * Glowing seagrass that points at its tall form through a qualified forward reference.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SEAGRASS = registerBlock("algae_seagrass",
            () -> new SeaPlants.Seagrass(
                    NightGlow.glowing(BlockBehaviour.Properties.ofFullCopy(Blocks.SEAGRASS).mapColor(MapColor.COLOR_CYAN)),
                    () -> ModBlocks.ALGAE_TALL_SEAGRASS.get(), true));
    /**
     * The tall algae seagrass has no item and links back to the short one.
     */
    public static final DeferredHolder<Block, Block> ALGAE_TALL_SEAGRASS = BLOCKS.register("algae_tall_seagrass",
            () -> new SeaPlants.TallSeagrass(
                    NightGlow.glowing(BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_SEAGRASS).mapColor(MapColor.COLOR_CYAN)),
                    () -> ALGAE_SEAGRASS.get(), true));

    /**
     * The dead coral block is declared first because MAGMA_CORAL_BLOCK's supplier calls
     * DEAD_MAGMA_CORAL_BLOCK.get() directly instead of through a supplier. That call only succeeds
     * because entries are created in the order they were added. Swapping the two declarations
     * would make get() run before the dead block is bound.
     */
    public static final DeferredHolder<Block, Block> DEAD_MAGMA_CORAL_BLOCK = registerBlock(
            "dead_magma_coral_block", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_FIRE_CORAL_BLOCK)));
    /**
     * CoralBlock takes the block it turns into when it dies, as vanilla coral does when no water
     * touches it. The light level of 5 belongs to the living block only, because the dead block
     * copies the plain dead fire coral block.
     */
    public static final DeferredHolder<Block, Block> MAGMA_CORAL_BLOCK = registerBlock("magma_coral_block",
            () -> new CoralBlock(DEAD_MAGMA_CORAL_BLOCK.get(), BlockBehaviour.Properties
                    .ofFullCopy(Blocks.FIRE_CORAL_BLOCK).mapColor(colour("red")).lightLevel(s -> 5)));
    /**
     * Dead form of the algae coral block, declared first for the same eager get() below.
     */
    public static final DeferredHolder<Block, Block> DEAD_ALGAE_CORAL_BLOCK = registerBlock(
            "dead_algae_coral_block", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_TUBE_CORAL_BLOCK)));
    /**
     * Same pattern as the magma block, but with tube coral as the base, a cyan colour and no light
     * override.
     */
    public static final DeferredHolder<Block, Block> ALGAE_CORAL_BLOCK = registerBlock("algae_coral_block",
            () -> new CoralBlock(DEAD_ALGAE_CORAL_BLOCK.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TUBE_CORAL_BLOCK).mapColor(colour("cyan"))));
    /**
     * dead_algae_coral uses SeaFlora.DeadMagmaCoral and algae_coral uses SeaFlora.MagmaCoral, the
     * same classes as the ember pair below. Only the copied base block, the colour and the light
     * differ.
     */
    public static final DeferredHolder<Block, Block> DEAD_ALGAE_CORAL = registerBlock("dead_algae_coral",
            () -> new SeaFlora.DeadMagmaCoral(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_TUBE_CORAL)));
    /**
     * Reads DEAD_ALGAE_CORAL eagerly, so the dead plant must stay declared above it.
     */
    public static final DeferredHolder<Block, Block> ALGAE_CORAL = registerBlock("algae_coral",
            () -> new SeaFlora.MagmaCoral(DEAD_ALGAE_CORAL.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TUBE_CORAL).mapColor(colour("cyan"))));
    /**
     * Dead ember coral copies dead fire coral and is declared before its live form for the same
     * ordering reason.
     */
    public static final DeferredHolder<Block, Block> DEAD_EMBER_CORAL = registerBlock("dead_ember_coral",
            () -> new SeaFlora.DeadMagmaCoral(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_FIRE_CORAL)));
    /**
     * The live ember coral glows at level 5 while its dead form, copied from dead fire coral, does
     * not.
     */
    public static final DeferredHolder<Block, Block> EMBER_CORAL = registerBlock("ember_coral",
            () -> new SeaFlora.MagmaCoral(DEAD_EMBER_CORAL.get(), BlockBehaviour.Properties
                    .ofFullCopy(Blocks.FIRE_CORAL).mapColor(colour("red")).lightLevel(s -> 5)));

    /**
     * A vanilla CarpetBlock recoloured grey.
     */
    public static final DeferredHolder<Block, Block> ASH_MOSS_CARPET = registerBlock("ash_moss_carpet",
            () -> new CarpetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_CARPET).mapColor(MapColor.COLOR_GRAY)));
    /**
     * Keeps the GlowLichenBlock class but overrides lightLevel to 0, so it behaves like glow
     * lichen without emitting light.
     */
    public static final DeferredHolder<Block, Block> FROST_LICHEN = registerBlock("frost_lichen",
            () -> new GlowLichenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLOW_LICHEN)
                    .mapColor(colour("ice")).lightLevel(s -> 0)));

    /**
     * Ice kelp mirrors the ashen kelp pair with the "ice" colour and false as the last argument.
     */
    public static final DeferredHolder<Block, Block> ICE_KELP = registerBlock("ice_kelp",
            () -> new SeaPlants.Kelp(BlockBehaviour.Properties.ofFullCopy(Blocks.KELP).mapColor(colour("ice")),
                    () -> ModBlocks.ICE_KELP_PLANT.get(), false));
    /**
     * Body half of the ice kelp, without an item.
     */
    public static final DeferredHolder<Block, Block> ICE_KELP_PLANT = BLOCKS.register("ice_kelp_plant",
            () -> new SeaPlants.KelpPlant(BlockBehaviour.Properties.ofFullCopy(Blocks.KELP_PLANT).mapColor(colour("ice")),
                    () -> ICE_KELP.get(), false));
    /**
     * Frozen seagrass points forward to its tall form through the qualified name.
     */
    public static final DeferredHolder<Block, Block> FROZEN_SEAGRASS = registerBlock("frozen_seagrass",
            () -> new SeaPlants.Seagrass(BlockBehaviour.Properties.ofFullCopy(Blocks.SEAGRASS).mapColor(colour("ice")),
                    () -> ModBlocks.FROZEN_TALL_SEAGRASS.get(), false));
    /**
     * The tall frozen seagrass has no item and links back to the short form.
     */
    public static final DeferredHolder<Block, Block> FROZEN_TALL_SEAGRASS = BLOCKS.register("frozen_tall_seagrass",
            () -> new SeaPlants.TallSeagrass(BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_SEAGRASS).mapColor(colour("ice")),
                    () -> FROZEN_SEAGRASS.get(), false));

    /**
     * IslandPlants.Grass takes a supplier of the two-block plant it pairs with. The tall grass and
     * large fern registered after each short plant are vanilla DoublePlantBlock and get no item
     * here.
     */
    public static final DeferredHolder<Block, Block> ALGAE_GRASS = registerBlock("algae_grass",
            () -> new IslandPlants.Grass(BlockBehaviour.Properties.ofFullCopy(Blocks.SHORT_GRASS).mapColor(colour("cyan")),
                    () -> ModBlocks.ALGAE_TALL_GRASS.get()));
    /**
     * A plain DoublePlantBlock, reachable only through the short algae grass that refers to it.
     */
    public static final DeferredHolder<Block, Block> ALGAE_TALL_GRASS = BLOCKS.register("algae_tall_grass",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS).mapColor(colour("cyan"))));
    /**
     * The fern pairs with ALGAE_LARGE_FERN in the same way the grass pairs with its tall form.
     */
    public static final DeferredHolder<Block, Block> ALGAE_FERN = registerBlock("algae_fern",
            () -> new IslandPlants.Grass(BlockBehaviour.Properties.ofFullCopy(Blocks.FERN).mapColor(colour("cyan")),
                    () -> ModBlocks.ALGAE_LARGE_FERN.get()));
    /**
     * No item; exists as the two-block partner of algae_fern.
     */
    public static final DeferredHolder<Block, Block> ALGAE_LARGE_FERN = BLOCKS.register("algae_large_fern",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LARGE_FERN).mapColor(colour("cyan"))));
    /**
     * A vanilla DeadBushBlock recoloured cyan.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SHRUB = registerBlock("algae_shrub",
            () -> new DeadBushBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_BUSH).mapColor(colour("cyan"))));
    /**
     * The frozen grass set repeats the algae pattern with colour("ice").
     */
    public static final DeferredHolder<Block, Block> FROZEN_GRASS = registerBlock("frozen_grass",
            () -> new IslandPlants.Grass(BlockBehaviour.Properties.ofFullCopy(Blocks.SHORT_GRASS).mapColor(colour("ice")),
                    () -> ModBlocks.FROZEN_TALL_GRASS.get()));
    /**
     * Two-block partner of frozen_grass, without an item.
     */
    public static final DeferredHolder<Block, Block> FROZEN_TALL_GRASS = BLOCKS.register("frozen_tall_grass",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS).mapColor(colour("ice"))));
    /**
     * Frozen fern pointing at FROZEN_LARGE_FERN.
     */
    public static final DeferredHolder<Block, Block> FROZEN_FERN = registerBlock("frozen_fern",
            () -> new IslandPlants.Grass(BlockBehaviour.Properties.ofFullCopy(Blocks.FERN).mapColor(colour("ice")),
                    () -> ModBlocks.FROZEN_LARGE_FERN.get()));
    /**
     * Partner of frozen_fern, without an item.
     */
    public static final DeferredHolder<Block, Block> FROZEN_LARGE_FERN = BLOCKS.register("frozen_large_fern",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LARGE_FERN).mapColor(colour("ice"))));
    /**
     * Frozen shrub, a recoloured dead bush.
     */
    public static final DeferredHolder<Block, Block> FROZEN_SHRUB = registerBlock("frozen_shrub",
            () -> new DeadBushBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_BUSH).mapColor(colour("ice"))));
    /**
     * The ashen grass set repeats the pattern with colour("gray").
     */
    public static final DeferredHolder<Block, Block> ASHEN_GRASS = registerBlock("ashen_grass",
            () -> new IslandPlants.Grass(BlockBehaviour.Properties.ofFullCopy(Blocks.SHORT_GRASS).mapColor(colour("gray")),
                    () -> ModBlocks.ASHEN_TALL_GRASS.get()));
    /**
     * Partner of ashen_grass, without an item.
     */
    public static final DeferredHolder<Block, Block> ASHEN_TALL_GRASS = BLOCKS.register("ashen_tall_grass",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS).mapColor(colour("gray"))));
    /**
     * Ashen fern pointing at ASHEN_LARGE_FERN.
     */
    public static final DeferredHolder<Block, Block> ASHEN_FERN = registerBlock("ashen_fern",
            () -> new IslandPlants.Grass(BlockBehaviour.Properties.ofFullCopy(Blocks.FERN).mapColor(colour("gray")),
                    () -> ModBlocks.ASHEN_LARGE_FERN.get()));
    /**
     * Partner of ashen_fern, without an item.
     */
    public static final DeferredHolder<Block, Block> ASHEN_LARGE_FERN = BLOCKS.register("ashen_large_fern",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LARGE_FERN).mapColor(colour("gray"))));
    /**
     * Ashen shrub, a recoloured dead bush.
     */
    public static final DeferredHolder<Block, Block> ASHEN_SHRUB = registerBlock("ashen_shrub",
            () -> new DeadBushBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_BUSH).mapColor(colour("gray"))));

    /**
     * The three pickles share SeaVariants.Pickle and sea pickle properties, differing only in map
     * colour.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SEA_PICKLE = registerBlock("algae_sea_pickle",
            () -> new SeaVariants.Pickle(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SEA_PICKLE).mapColor(colour("cyan"))));
    /**
     * Frozen pickle coloured with "ice".
     */
    public static final DeferredHolder<Block, Block> FROZEN_SEA_PICKLE = registerBlock("frozen_sea_pickle",
            () -> new SeaVariants.Pickle(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SEA_PICKLE).mapColor(colour("ice"))));
    /**
     * The ashen pickle is coloured with colour("red"), not "gray" like the other ashen flora.
     */
    public static final DeferredHolder<Block, Block> ASHEN_SEA_PICKLE = registerBlock("ashen_sea_pickle",
            () -> new SeaVariants.Pickle(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SEA_PICKLE).mapColor(colour("red"))));
    /**
     * The algae mushroom sets light 6, while ash_mushroom and frost_cap set 0 explicitly. All
     * three replace whatever light the copied mushroom had.
     */
    public static final DeferredHolder<Block, Block> ALGAE_MUSHROOM = registerBlock("algae_mushroom",
            () -> new SeaVariants.Mushroom(BlockBehaviour.Properties.ofFullCopy(Blocks.BROWN_MUSHROOM)
                    .mapColor(colour("cyan")).lightLevel(s -> 6)));
    /**
     * Copies the brown mushroom, coloured grey and set dark.
     */
    public static final DeferredHolder<Block, Block> ASH_MUSHROOM = registerBlock("ash_mushroom",
            () -> new SeaVariants.Mushroom(BlockBehaviour.Properties.ofFullCopy(Blocks.BROWN_MUSHROOM)
                    .mapColor(colour("gray")).lightLevel(s -> 0)));
    /**
     * Copies the red mushroom rather than the brown one used by the other two.
     */
    public static final DeferredHolder<Block, Block> FROST_CAP = registerBlock("frost_cap",
            () -> new SeaVariants.Mushroom(BlockBehaviour.Properties.ofFullCopy(Blocks.RED_MUSHROOM)
                    .mapColor(colour("ice")).lightLevel(s -> 0)));

    /* ===== ICE CORAL ===== */

    public static final DeferredHolder<Block, Block> DEAD_ICE_CORAL_BLOCK = registerBlock(
            "dead_ice_coral_block", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_TUBE_CORAL_BLOCK)));
    /**
     * Reads DEAD_ICE_CORAL_BLOCK eagerly in its supplier, so the dead block declared just above
     * must stay before it.
     */
    public static final DeferredHolder<Block, Block> ICE_CORAL_BLOCK = registerBlock("ice_coral_block",
            () -> new CoralBlock(DEAD_ICE_CORAL_BLOCK.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TUBE_CORAL_BLOCK).mapColor(colour("ice"))));
    /**
     * The dead ice coral is an anonymous subclass of vanilla BaseCoralPlantBlock with an empty
     * body, so it adds no behaviour of its own.
     */
    public static final DeferredHolder<Block, Block> DEAD_ICE_CORAL = registerBlock("dead_ice_coral",
            () -> new BaseCoralPlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_TUBE_CORAL)) {});
    /**
     * The live ice coral plant takes the dead plant as the block it becomes when it dies, read
     * eagerly from the holder declared above.
     */
    public static final DeferredHolder<Block, Block> ICE_CORAL = registerBlock("ice_coral",
            () -> new CoralPlantBlock(DEAD_ICE_CORAL.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TUBE_CORAL).mapColor(colour("ice"))) {});

    /**
     * Fans and wall fans are registered without items. The wall variants use dropsLike, so
     * breaking one yields the loot of the matching standing fan.
     */
    public static final DeferredHolder<Block, Block> DEAD_ICE_CORAL_FAN = BLOCKS.register("dead_ice_coral_fan",
            () -> new BaseCoralFanBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_TUBE_CORAL_FAN)) {});
    /**
     * Reads DEAD_ICE_CORAL_FAN eagerly for dropsLike, so the dead standing fan must be registered
     * first.
     */
    public static final DeferredHolder<Block, Block> DEAD_ICE_CORAL_WALL_FAN = BLOCKS.register(
            "dead_ice_coral_wall_fan", () -> new BaseCoralWallFanBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_TUBE_CORAL_WALL_FAN)
                            .dropsLike(DEAD_ICE_CORAL_FAN.get())) {});
    /**
     * The live standing fan dies into DEAD_ICE_CORAL_FAN, which is read eagerly.
     */
    public static final DeferredHolder<Block, Block> ICE_CORAL_FAN = BLOCKS.register("ice_coral_fan",
            () -> new CoralFanBlock(DEAD_ICE_CORAL_FAN.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TUBE_CORAL_FAN).mapColor(colour("ice"))) {});
    /**
     * Needs both the dead wall fan, as the block it dies into, and the live standing fan, whose
     * drops it copies. Both are declared above, so both eager get() calls find bound blocks.
     */
    public static final DeferredHolder<Block, Block> ICE_CORAL_WALL_FAN = BLOCKS.register(
            "ice_coral_wall_fan", () -> new CoralWallFanBlock(DEAD_ICE_CORAL_WALL_FAN.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TUBE_CORAL_WALL_FAN)
                            .mapColor(colour("ice")).dropsLike(ICE_CORAL_FAN.get())) {});

    /**
     * Items are registered after blocks, so the berry item is handed over as a supplier and not
     * resolved while the bush is constructed. No block item is registered here.
     */
    public static final DeferredHolder<Block, Block> SNOWBERRY_BUSH = BLOCKS.register("snowberry_bush",
            () -> new SeaFlora.SnowberryBush(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SWEET_BERRY_BUSH).mapColor(colour("ice")),
                    () -> ModItems.SNOWBERRIES.get()));

    /**
     * Registered without an item. Its TallSeagrass supplier names SEA_FERN itself, written with
     * the qualified name because a simple-name reference to a field inside its own initialiser is
     * rejected by javac.
     */
    public static final DeferredHolder<Block, Block> SEA_FERN = BLOCKS.register("sea_fern",
            () -> new SeaPlants.TallSeagrass(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_SEAGRASS).mapColor(colour("green")),
                    () -> ModBlocks.SEA_FERN.get(), false));
    /**
     * Hanging head and body pair up like the kelp pair: the head points forward to
     * MOSS_BEARD_PLANT through the qualified name.
     */
    public static final DeferredHolder<Block, Block> MOSS_BEARD = registerBlock("moss_beard",
            () -> new SeaFlora.HangingHead(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WEEPING_VINES).mapColor(colour("green")),
                    () -> ModBlocks.MOSS_BEARD_PLANT.get(), false));
    /**
     * The hanging body points back at the head and is registered without an item.
     */
    public static final DeferredHolder<Block, Block> MOSS_BEARD_PLANT = BLOCKS.register("moss_beard_plant",
            () -> new SeaFlora.HangingBody(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WEEPING_VINES_PLANT).mapColor(colour("green")),
                    () -> MOSS_BEARD.get(), false));

    /**
     * A plain moss copy with constant light 9; the matching carpet below uses light 6.
     */
    public static final DeferredHolder<Block, Block> GLOW_MOSS_BLOCK = registerBlock("glow_moss_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK).lightLevel(s -> 9)));
    public static final DeferredHolder<Block, Block> GLOW_MOSS_CARPET = registerBlock("glow_moss_carpet",
            () -> new CarpetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_CARPET).lightLevel(s -> 6)));
    /**
     * The head is an anonymous subclass of SeaFlora.HangingHead so it can add a dripping effect.
     * The body, DRIP_MOSS_PLANT, is a plain HangingBody, so only the head tip drips.
     */
    public static final DeferredHolder<Block, Block> DRIP_MOSS = registerBlock("drip_moss",
            () -> new SeaFlora.HangingHead(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WEEPING_VINES).mapColor(colour("green")),
                    () -> ModBlocks.DRIP_MOSS_PLANT.get(), false) {
                // animateTick runs on the client for display only. super.animateTick is not
                // called, so any effect the superclass draws here is replaced by the drip below.
                public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
                    // nextInt(8) returns 0 to 7, so about one call in eight spawns a drip.
                    if (random.nextInt(8) == 0) {
                        // x and z fall in [0.3, 0.7) of the block, keeping drips off the edges;
                        // for example, nextDouble 0.5 gives 0.3 + 0.2 = 0.5, the centre. y is 0.05
                        // above the block's base. Zero velocity leaves the motion to the particle
                        // type.
                        level.addParticle(ParticleTypes.DRIPPING_WATER,
                                pos.getX() + 0.3 + random.nextDouble() * 0.4,
                                pos.getY() + 0.05,
                                pos.getZ() + 0.3 + random.nextDouble() * 0.4,
                                0, 0, 0);
                    }
                }
            });
    /**
     * The body of the drip moss points back at the head and is registered without an item.
     */
    public static final DeferredHolder<Block, Block> DRIP_MOSS_PLANT = BLOCKS.register("drip_moss_plant",
            () -> new SeaFlora.HangingBody(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WEEPING_VINES_PLANT).mapColor(colour("green")),
                    () -> DRIP_MOSS.get(), false));
    /**
     * The item comes from PlaceOnWaterBlockItem, the vanilla class used for lily pads. It is
     * therefore placed onto the water surface the player aims at rather than against a solid face.
     */
    public static final DeferredHolder<Block, Block> MOSS_MAT = registerBlock("moss_mat",
            () -> new MossMatBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LILY_PAD).mapColor(colour("green"))),
            PlaceOnWaterBlockItem::new);

    /**
     * The glowing hanging pair: NightGlow.glowing wraps the weeping-vine properties, and true is
     * passed as with the other algae plants.
     */
    public static final DeferredHolder<Block, Block> ALGAE_CURTAIN = registerBlock("algae_curtain",
            () -> new SeaFlora.HangingHead(
                    NightGlow.glowing(BlockBehaviour.Properties.ofFullCopy(Blocks.WEEPING_VINES).mapColor(colour("cyan"))),
                    () -> ModBlocks.ALGAE_CURTAIN_PLANT.get(), true));
    /**
     * Body of the algae curtain, without an item.
     */
    public static final DeferredHolder<Block, Block> ALGAE_CURTAIN_PLANT = BLOCKS.register("algae_curtain_plant",
            () -> new SeaFlora.HangingBody(
                    NightGlow.glowing(BlockBehaviour.Properties.ofFullCopy(Blocks.WEEPING_VINES_PLANT).mapColor(colour("cyan"))),
                    () -> ALGAE_CURTAIN.get(), true));

    /**
     * An air-surface TrackBlock like storm_cloud, but it goes through BLOCKS.register and so has
     * no item.
     */
    public static final DeferredHolder<Block, Block> CHARGED_MIST = BLOCKS.register("charged_mist",
            () -> new TrackBlock(trackProperties(SoundType.WOOL, true, 0), TrackBlock.Surface.AIR));

    /**
     * The only track that passes solid=false, so trackProperties removes its collision. Its
     * Surface is null, unlike every other track in this class.
     */
    public static final DeferredHolder<Block, Block> PHANTOM_TRACK = registerBlock("phantom_track",
            () -> new TrackBlock(trackProperties(SoundType.WOOL, false, 0), null),
            TrackItem::new);

    /**
     * frozenAlgae(0.98, 0.5) gives ice-like slipperiness and low hardness. The packed variant adds
     * only a chime note-block instrument on top of the same numbers.
     */
    public static final DeferredHolder<Block, Block> FROZEN_ALGAE = registerBlock("frozen_algae",
            () -> new FrozenAlgaeBlock(frozenAlgae(0.98f, 0.5f)));
    /**
     * instrument is chained onto the already-built properties, so it is the one difference from
     * frozen_algae.
     */
    public static final DeferredHolder<Block, Block> PACKED_FROZEN_ALGAE = registerBlock("packed_frozen_algae",
            () -> new FrozenAlgaeBlock(frozenAlgae(0.98f, 0.5f)
                    .instrument(NoteBlockInstrument.CHIME)));
    /**
     * A higher friction value (0.989) makes it slipperier, and strength 2.8 makes it harder than
     * the two above.
     */
    public static final DeferredHolder<Block, Block> BLUE_FROZEN_ALGAE = registerBlock("blue_frozen_algae",
            () -> new FrozenAlgaeBlock(frozenAlgae(0.989f, 2.8f)));
    /**
     * A vine copy with constant light 15.
     */
    public static final DeferredHolder<Block, Block> ALGAE_COATED_VINE = registerBlock("algae_coated_vine",
            () -> new AlgaeVineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.VINE)
                    .lightLevel(s -> 15)));

    /**
     * The algae moss and mossy-cobblestone variants use NightGlow.GlowBlock on top of vanilla
     * copies. The "dead" versions below use a plain Block with a grey map colour instead.
     */
    public static final DeferredHolder<Block, Block> ALGAE_MOSS_BLOCK = registerBlock("algae_moss_block",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK)));
    /**
     * Glowing mossy cobblestone.
     */
    public static final DeferredHolder<Block, Block> ALGAE_MOSSY_COBBLESTONE = registerBlock("algae_mossy_cobblestone",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSSY_COBBLESTONE)));

    /**
     * The teal, sage and icy moss blocks are built identically; only their registry names differ.
     */
    public static final DeferredHolder<Block, Block> TEAL_ALGAE_MOSS_BLOCK = registerBlock("teal_algae_moss_block",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK)));
    public static final DeferredHolder<Block, Block> SAGE_ALGAE_MOSS_BLOCK = registerBlock("sage_algae_moss_block",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK)));
    public static final DeferredHolder<Block, Block> ICY_ALGAE_MOSS_BLOCK = registerBlock("icy_algae_moss_block",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK)));
    /**
     * A plain Block, so unlike its living counterparts it gets no GlowBlock behaviour.
     */
    public static final DeferredHolder<Block, Block> DEAD_ALGAE_MOSS_BLOCK = registerBlock("dead_algae_moss_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK).mapColor(MapColor.COLOR_GRAY)));
    /**
     * The teal, sage and icy cobblestone variants are built identically apart from their names.
     */
    public static final DeferredHolder<Block, Block> TEAL_ALGAE_MOSSY_COBBLESTONE = registerBlock("teal_algae_mossy_cobblestone",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSSY_COBBLESTONE)));
    public static final DeferredHolder<Block, Block> SAGE_ALGAE_MOSSY_COBBLESTONE = registerBlock("sage_algae_mossy_cobblestone",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSSY_COBBLESTONE)));
    public static final DeferredHolder<Block, Block> ICY_ALGAE_MOSSY_COBBLESTONE = registerBlock("icy_algae_mossy_cobblestone",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSSY_COBBLESTONE)));
    /**
     * The dead cobblestone variant is a plain grey Block, without glow.
     */
    public static final DeferredHolder<Block, Block> DEAD_ALGAE_MOSSY_COBBLESTONE = registerBlock("dead_algae_mossy_cobblestone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSSY_COBBLESTONE).mapColor(MapColor.COLOR_GRAY)));

    /**
     * Plain copies of deepslate and tuff with no overrides.
     */
    public static final DeferredHolder<Block, Block> BARNACLE_DEEPSLATE = registerBlock("barnacle_deepslate",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE)));
    public static final DeferredHolder<Block, Block> BARNACLE_TUFF = registerBlock("barnacle_tuff",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF)));

    /**
     * Frosted deepslate is an unchanged deepslate copy; the frozen variant below changes only its
     * map colour.
     */
    public static final DeferredHolder<Block, Block> FROSTED_DEEPSLATE = registerBlock("frosted_deepslate",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE)));
    public static final DeferredHolder<Block, Block> FROZEN_DEEPSLATE = registerBlock("frozen_deepslate",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE).mapColor(MapColor.COLOR_BLUE)));
    /**
     * A stone copy with the ICE map colour.
     */
    public static final DeferredHolder<Block, Block> FROZEN_STONE = registerBlock("frozen_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).mapColor(MapColor.ICE)));

    /**
     * Glowing deepslate, coloured cyan.
     */
    public static final DeferredHolder<Block, Block> ALGAE_DEEPSLATE = registerBlock("algae_deepslate",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE).mapColor(MapColor.COLOR_CYAN)));
    /**
     * RotatedPillarBlock gives it an axis property, so it can be placed along X, Y or Z like
     * basalt.
     */
    public static final DeferredHolder<Block, Block> SEA_STACK_BASALT = registerBlock("sea_stack_basalt",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BASALT)));

    /**
     * Properties.of() starts from defaults rather than a copy. strength(-1) makes it unbreakable
     * by players, noLootTable means it drops nothing, and PushReaction.BLOCK stops pistons from
     * moving it. No item is registered.
     */
    public static final DeferredHolder<Block, Block> ALGAE_PORTAL = BLOCKS.register("algae_portal",
            () -> new AlgaePortalBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).noCollission()
                    .strength(-1.0f).sound(SoundType.GLASS).lightLevel(s -> 11).noLootTable()
                    .pushReaction(PushReaction.BLOCK)));
    /**
     * PushReaction.DESTROY makes a piston break it rather than push it. With no collision,
     * entities can enter it.
     */
    public static final DeferredHolder<Block, Block> ALGAE_WHIRLPOOL = registerBlock("algae_whirlpool",
            () -> new AlgaeWhirlpoolBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).noCollission()
                    .noOcclusion().strength(0.5f).sound(SoundType.WET_GRASS).lightLevel(s -> 8)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * Besides having no collision, it refuses mob spawns, never suffocates an entity inside it,
     * and does not block the view. A piston destroys it.
     */
    public static final DeferredHolder<Block, Block> MIST_GATE = registerBlock("mist_gate",
            () -> new MistGateBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).noCollission()
                    .noOcclusion().strength(0.3f).sound(SoundType.WOOL)
                    .isValidSpawn((state, level, pos, p) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Its item comes from DragonTargetItem::new through the three-argument registerBlock.
     */
    public static final DeferredHolder<Block, Block> DRAGON_TARGET = registerBlock("dragon_target",
            () -> new DragonTargetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.8f)),
            DragonTargetItem::new);
    /**
     * The two baskets share FishBasketBlock and the same barrel-based properties. They differ only
     * in the two integer arguments, 22 and 12 here against 16 and 16 below.
     */
    public static final DeferredHolder<Block, Block> FISH_BASKET = registerBlock("fish_basket",
            () -> new FishBasketBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL).sound(SoundType.WOOD)
                    .strength(1f).noOcclusion(), 22, 12));
    /**
     * Square variant of the basket, passing 16 and 16.
     */
    public static final DeferredHolder<Block, Block> WIDE_FISH_BASKET = registerBlock("wide_fish_basket",
            () -> new FishBasketBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL).sound(SoundType.WOOD)
                    .strength(1f).noOcclusion(), 16, 16));

    /** Ores for each biome rock, copied from their deepslate counterparts. */
    public static final List<DeferredHolder<Block, Block>> BIOME_ORES = new ArrayList<>();
    static {
        // Runs during class initialisation at this point in the file, so 24 ore blocks (3 prefixes
        // × 8 ores) are added to the register between wide_fish_basket and shield_stand. Names
        // follow prefix_ore_ore, for example helheim_diamond_ore.
        for (String prefix : new String[]{"algae", "helheim", "frozen"}) {
            // sound is a new effectively-final local in each iteration, so the lambdas below
            // capture the right value. Helheim ores sound like basalt and the other two like
            // deepslate.
            SoundType sound = prefix.equals("helheim") ? SoundType.BASALT : SoundType.DEEPSLATE;

            // minXp and maxXp become UniformInt.of(min, max), an inclusive range. Coal drops 0 to
            // 2 experience, iron, copper and gold always 0, lapis 2 to 5, and diamond and emerald
            // 3 to 7.
            biomeOre(prefix, "coal", Blocks.DEEPSLATE_COAL_ORE, sound, 0, 2);
            biomeOre(prefix, "iron", Blocks.DEEPSLATE_IRON_ORE, sound, 0, 0);
            biomeOre(prefix, "copper", Blocks.DEEPSLATE_COPPER_ORE, sound, 0, 0);
            biomeOre(prefix, "gold", Blocks.DEEPSLATE_GOLD_ORE, sound, 0, 0);
            // Registered inline rather than through biomeOre because it needs RedStoneOreBlock,
            // with its lit and unlit states, instead of DropExperienceBlock. It is still added to
            // BIOME_ORES.
            BIOME_ORES.add(registerBlock(prefix + "_redstone_ore",
                    () -> new RedStoneOreBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_REDSTONE_ORE)
                            .sound(sound))));
            biomeOre(prefix, "lapis", Blocks.DEEPSLATE_LAPIS_ORE, sound, 2, 5);
            biomeOre(prefix, "diamond", Blocks.DEEPSLATE_DIAMOND_ORE, sound, 3, 7);
            biomeOre(prefix, "emerald", Blocks.DEEPSLATE_EMERALD_ORE, sound, 3, 7);
        }
    }

    /**
     * A spruce-plank copy with wood sound and strength 1.5.
     */
    public static final DeferredHolder<Block, Block> SHIELD_STAND = registerBlock("shield_stand",
            () -> new ShieldStandBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS)
                    .sound(SoundType.WOOD).strength(1.5f).noOcclusion()));

    /**
     * The painter's bench and mixing table share spruce-plank properties with strength 2.
     */
    public static final DeferredHolder<Block, Block> PAINTERS_BENCH = registerBlock("painters_bench",
            () -> new PaintersBenchBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS)
                    .sound(SoundType.WOOD).strength(2f)));
    public static final DeferredHolder<Block, Block> COLOUR_MIXING_TABLE = registerBlock("colour_mixing_table",
            () -> new ColourMixingTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS)
                    .sound(SoundType.WOOD).strength(2f)));
    /**
     * The full canvas is the base block; the stairs below get its default state through a supplier
     * rather than an eager get().
     */
    public static final DeferredHolder<Block, Block> CANVAS = registerBlock("canvas",
            () -> new Canvas.Full(Canvas.properties()));

    /**
     * The state supplier defers reading CANVAS until the stairs ask for it.
     */
    public static final DeferredHolder<Block, Block> CANVAS_STAIRS = registerBlock("canvas_stairs",
            () -> new Canvas.Stairs(() -> CANVAS.get().defaultBlockState(), Canvas.properties()));
    public static final DeferredHolder<Block, Block> CANVAS_SLAB = registerBlock("canvas_slab",
            () -> new Canvas.Slab(Canvas.properties()));
    /**
     * forceSolidOn is added for the wall and fence gate, the same flag vanilla sets on its walls
     * and fence gates.
     */
    public static final DeferredHolder<Block, Block> CANVAS_WALL = registerBlock("canvas_wall",
            () -> new Canvas.Wall(Canvas.properties().forceSolidOn()));
    public static final DeferredHolder<Block, Block> CANVAS_FENCE = registerBlock("canvas_fence",
            () -> new Canvas.Fence(Canvas.properties()));
    public static final DeferredHolder<Block, Block> CANVAS_FENCE_GATE = registerBlock("canvas_fence_gate",
            () -> new Canvas.Gate(Canvas.properties().forceSolidOn()));
    /**
     * The door adds noOcclusion so its thin model does not cull neighbour faces.
     */
    public static final DeferredHolder<Block, Block> CANVAS_DOOR = registerBlock("canvas_door",
            () -> new Canvas.Door(Canvas.properties().noOcclusion()));
    /**
     * The trapdoor refuses mob spawns on top of it.
     */
    public static final DeferredHolder<Block, Block> CANVAS_TRAPDOOR = registerBlock("canvas_trapdoor",
            () -> new Canvas.Trapdoor(Canvas.properties().noOcclusion()
                    .isValidSpawn((state, level, pos, entity) -> false)));
    /**
     * The button and pressure plate have no collision and break at strength 0.5.
     */
    public static final DeferredHolder<Block, Block> CANVAS_BUTTON = registerBlock("canvas_button",
            () -> new Canvas.Button(Canvas.properties().noCollission().strength(0.5f)));
    public static final DeferredHolder<Block, Block> CANVAS_PRESSURE_PLATE = registerBlock("canvas_pressure_plate",
            () -> new Canvas.Plate(Canvas.properties().noCollission().strength(0.5f)));

    /**
     * List.of makes an unmodifiable list of the ten canvas holders in declaration order; add or
     * remove throws UnsupportedOperationException. It holds holders, not blocks, so it can be
     * built before registration and read with get() afterwards.
     */
    public static final List<DeferredHolder<Block, Block>> CANVAS_SHAPES = List.of(
            CANVAS, CANVAS_STAIRS, CANVAS_SLAB, CANVAS_WALL, CANVAS_FENCE, CANVAS_FENCE_GATE, CANVAS_DOOR,
            CANVAS_TRAPDOOR, CANVAS_BUTTON, CANVAS_PRESSURE_PLATE);

    /**
     * A plain moss carpet copy, without the glow used by the other algae moss blocks.
     */
    public static final DeferredHolder<Block, Block> ALGAE_MOSS_CARPET = registerBlock("algae_moss_carpet",
            () -> new CarpetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_CARPET)));
    /**
     * The algae and ash soils are dirt copies recoloured; permafrost also lowers strength to 0.9.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SOIL = registerBlock("algae_soil",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT).mapColor(MapColor.COLOR_CYAN)));
    public static final DeferredHolder<Block, Block> ASH_SOIL = registerBlock("ash_soil",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT).mapColor(MapColor.COLOR_GRAY)));
    public static final DeferredHolder<Block, Block> PERMAFROST = registerBlock("permafrost",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT).strength(0.9f).mapColor(MapColor.ICE)));
    /**
     * BiomeGrassBlock gets a supplier of the soil it pairs with. The soils are declared just
     * above, and the supplier keeps the lookup lazy.
     */
    public static final DeferredHolder<Block, Block> ALGAE_GRASS_BLOCK = registerBlock("algae_grass_block",
            () -> new BiomeGrassBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK)
                    .mapColor(MapColor.COLOR_CYAN), () -> ALGAE_SOIL.get()));
    /**
     * Ashen grass block paired with ASH_SOIL.
     */
    public static final DeferredHolder<Block, Block> ASHEN_GRASS_BLOCK = registerBlock("ashen_grass_block",
            () -> new BiomeGrassBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK)
                    .mapColor(MapColor.COLOR_GRAY), () -> ASH_SOIL.get()));
    /**
     * Frozen grass block paired with PERMAFROST.
     */
    public static final DeferredHolder<Block, Block> FROZEN_GRASS_BLOCK = registerBlock("frozen_grass_block",
            () -> new BiomeGrassBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK)
                    .mapColor(MapColor.ICE), () -> PERMAFROST.get()));
    /**
     * Glowing stone, coloured cyan.
     */
    public static final DeferredHolder<Block, Block> ALGAE_STONE = registerBlock("algae_stone",
            () -> new NightGlow.GlowBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .mapColor(MapColor.COLOR_CYAN)));
    /**
     * The ashen, algae and frozen rock sets are plain copies of vanilla stones. Only ashstone sets
     * a map colour.
     */
    public static final DeferredHolder<Block, Block> ASHSTONE = registerBlock("ashstone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).mapColor(MapColor.COLOR_GRAY)));
    public static final DeferredHolder<Block, Block> ASHEN_ANDESITE = registerBlock("ashen_andesite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.ANDESITE)));
    public static final DeferredHolder<Block, Block> ASHEN_DIORITE = registerBlock("ashen_diorite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIORITE)));
    public static final DeferredHolder<Block, Block> ASHEN_CALCITE = registerBlock("ashen_calcite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE)));
    public static final DeferredHolder<Block, Block> ASHEN_TUFF = registerBlock("ashen_tuff",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF)));
    public static final DeferredHolder<Block, Block> ALGAE_ANDESITE = registerBlock("algae_andesite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.ANDESITE)));
    public static final DeferredHolder<Block, Block> ALGAE_DIORITE = registerBlock("algae_diorite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIORITE)));
    public static final DeferredHolder<Block, Block> ALGAE_CALCITE = registerBlock("algae_calcite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE)));
    public static final DeferredHolder<Block, Block> ALGAE_TUFF = registerBlock("algae_tuff",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF)));
    public static final DeferredHolder<Block, Block> FROZEN_ANDESITE = registerBlock("frozen_andesite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.ANDESITE)));
    public static final DeferredHolder<Block, Block> FROZEN_DIORITE = registerBlock("frozen_diorite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIORITE)));
    public static final DeferredHolder<Block, Block> FROZEN_CALCITE = registerBlock("frozen_calcite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE)));
    public static final DeferredHolder<Block, Block> FROZEN_TUFF = registerBlock("frozen_tuff",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF)));
    /**
     * ColoredFallingBlock takes a ColorRGBA built from a packed integer. Ashen, algae, frozen and
     * mossy gravel all share one integer, while each sand has its own.
     */
    public static final DeferredHolder<Block, Block> BLACK_SAND = registerBlock("black_sand",
            () -> new ColoredFallingBlock(new ColorRGBA(2763310),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SAND).mapColor(MapColor.COLOR_BLACK)));
    /**
     * Uses the same ColorRGBA integer as the other three gravels.
     */
    public static final DeferredHolder<Block, Block> ASHEN_GRAVEL = registerBlock("ashen_gravel",
            () -> new ColoredFallingBlock(new ColorRGBA(-8356741),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GRAVEL).mapColor(MapColor.COLOR_GRAY)));
    /**
     * A dead bush copy with the SAND map colour.
     */
    public static final DeferredHolder<Block, Block> BONE_SHRUB = registerBlock("bone_shrub",
            () -> new DeadBushBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_BUSH).mapColor(MapColor.SAND)));

    /* ===== ASHEN WOOD ===== */

    public static final DeferredHolder<Block, Block> STRIPPED_ASHEN_LOG = registerBlock("stripped_ashen_log",
            () -> new AshenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_CRIMSON_STEM)
                    .mapColor(MapColor.COLOR_GRAY), null));
    /**
     * The stripped log and stripped wood pass null, where the unstripped ones pass a supplier of
     * their stripped counterpart.
     */
    public static final DeferredHolder<Block, Block> STRIPPED_ASHEN_WOOD = registerBlock("stripped_ashen_wood",
            () -> new AshenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_CRIMSON_HYPHAE)
                    .mapColor(MapColor.COLOR_GRAY), null));
    /**
     * The supplier resolves STRIPPED_ASHEN_LOG only when it is called.
     */
    public static final DeferredHolder<Block, Block> ASHEN_LOG = registerBlock("ashen_log",
            () -> new AshenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_STEM)
                    .mapColor(MapColor.COLOR_GRAY), () -> STRIPPED_ASHEN_LOG.get()));
    /**
     * Pairs with STRIPPED_ASHEN_WOOD the same way the log pairs with the stripped log.
     */
    public static final DeferredHolder<Block, Block> ASHEN_WOOD = registerBlock("ashen_wood",
            () -> new AshenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_HYPHAE)
                    .mapColor(MapColor.COLOR_GRAY), () -> STRIPPED_ASHEN_WOOD.get()));
    /**
     * Planks must precede the stairs, because StairBlock's constructor receives
     * ASHEN_PLANKS.get().defaultBlockState() eagerly.
     */
    public static final DeferredHolder<Block, Block> ASHEN_PLANKS = registerBlock("ashen_planks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_PLANKS)
                    .mapColor(MapColor.COLOR_GRAY)));
    /**
     * The base state is read at construction time, so this depends on ASHEN_PLANKS already being
     * bound.
     */
    public static final DeferredHolder<Block, Block> ASHEN_STAIRS = registerBlock("ashen_stairs",
            () -> new StairBlock(ASHEN_PLANKS.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_STAIRS).mapColor(MapColor.COLOR_GRAY)));
    /**
     * Slab and fence are vanilla classes on crimson copies, recoloured grey.
     */
    public static final DeferredHolder<Block, Block> ASHEN_SLAB = registerBlock("ashen_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_SLAB)
                    .mapColor(MapColor.COLOR_GRAY)));
    public static final DeferredHolder<Block, Block> ASHEN_FENCE = registerBlock("ashen_fence",
            () -> new FenceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_FENCE)
                    .mapColor(MapColor.COLOR_GRAY)));
    /**
     * FenceGateBlock takes AshenWood.TYPE, a wood type, while the door, trapdoor, button and plate
     * take AshenWood.SET, a block set type. These match the vanilla constructor signatures.
     */
    public static final DeferredHolder<Block, Block> ASHEN_FENCE_GATE = registerBlock("ashen_fence_gate",
            () -> new FenceGateBlock(AshenWood.TYPE,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_FENCE_GATE).mapColor(MapColor.COLOR_GRAY)));
    /**
     * The door and trapdoor use AshenWood.SET.
     */
    public static final DeferredHolder<Block, Block> ASHEN_DOOR = registerBlock("ashen_door",
            () -> new DoorBlock(AshenWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_DOOR).mapColor(MapColor.COLOR_GRAY)));
    public static final DeferredHolder<Block, Block> ASHEN_TRAPDOOR = registerBlock("ashen_trapdoor",
            () -> new TrapDoorBlock(AshenWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_TRAPDOOR).mapColor(MapColor.COLOR_GRAY)));
    /**
     * 30 is the number of ticks the button stays pressed, the same value vanilla wooden buttons
     * use.
     */
    public static final DeferredHolder<Block, Block> ASHEN_BUTTON = registerBlock("ashen_button",
            () -> new ButtonBlock(AshenWood.SET, 30,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_BUTTON).mapColor(MapColor.COLOR_GRAY)));
    /**
     * The pressure plate uses the same block set as the door.
     */
    public static final DeferredHolder<Block, Block> ASHEN_PRESSURE_PLATE = registerBlock("ashen_pressure_plate",
            () -> new PressurePlateBlock(AshenWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_PRESSURE_PLATE).mapColor(MapColor.COLOR_GRAY)));
    /**
     * The four sign blocks go through BLOCKS.register, so no items are made for them here.
     */
    public static final DeferredHolder<Block, Block> ASHEN_SIGN = BLOCKS.register("ashen_sign",
            () -> new AshenWood.StandingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_SIGN)
                    .mapColor(MapColor.COLOR_GRAY)));
    /**
     * dropsLike makes the wall sign drop the standing sign's loot; ASHEN_SIGN is read eagerly and
     * must stay above.
     */
    public static final DeferredHolder<Block, Block> ASHEN_WALL_SIGN = BLOCKS.register("ashen_wall_sign",
            () -> new AshenWood.WallSign(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_WALL_SIGN)
                    .mapColor(MapColor.COLOR_GRAY).dropsLike(ASHEN_SIGN.get())));
    /**
     * The ceiling hanging sign is the drop source for the wall hanging sign below.
     */
    public static final DeferredHolder<Block, Block> ASHEN_HANGING_SIGN = BLOCKS.register("ashen_hanging_sign",
            () -> new AshenWood.CeilingHangingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_HANGING_SIGN)
                    .mapColor(MapColor.COLOR_GRAY)));
    /**
     * Reads ASHEN_HANGING_SIGN eagerly for dropsLike.
     */
    public static final DeferredHolder<Block, Block> ASHEN_WALL_HANGING_SIGN = BLOCKS.register("ashen_wall_hanging_sign",
            () -> new AshenWood.WallHangingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.CRIMSON_WALL_HANGING_SIGN)
                    .mapColor(MapColor.COLOR_GRAY).dropsLike(ASHEN_HANGING_SIGN.get())));
    /**
     * The sapling grows through AshenWood.GROWER and copies the acacia sapling, with a black map
     * colour.
     */
    public static final DeferredHolder<Block, Block> ASHEN_SAPLING = registerBlock("ashen_sapling",
            () -> new SaplingBlock(AshenWood.GROWER,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_SAPLING).mapColor(MapColor.COLOR_BLACK)));
    /**
     * A cactus copy built as AshenWood.Cactus.
     */
    public static final DeferredHolder<Block, Block> ASHEN_CACTUS = registerBlock("ashen_cactus",
            () -> new AshenWood.Cactus(BlockBehaviour.Properties.ofFullCopy(Blocks.CACTUS)
                    .mapColor(MapColor.COLOR_GRAY)));

    /* ===== FROZEN WOOD ===== */

    public static final DeferredHolder<Block, Block> STRIPPED_FROZEN_LOG = registerBlock("stripped_frozen_log",
            () -> new FrozenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_SPRUCE_LOG)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE), null));
    /**
     * The frozen wood set mirrors the ashen set, with spruce bases and a light-blue map colour.
     * Stripped variants pass null.
     */
    public static final DeferredHolder<Block, Block> STRIPPED_FROZEN_WOOD = registerBlock("stripped_frozen_wood",
            () -> new FrozenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_SPRUCE_WOOD)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE), null));
    /**
     * Links to the stripped frozen log through a supplier.
     */
    public static final DeferredHolder<Block, Block> FROZEN_LOG = registerBlock("frozen_log",
            () -> new FrozenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LOG)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE), () -> STRIPPED_FROZEN_LOG.get()));
    /**
     * Links to the stripped frozen wood.
     */
    public static final DeferredHolder<Block, Block> FROZEN_WOOD = registerBlock("frozen_wood",
            () -> new FrozenWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_WOOD)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE), () -> STRIPPED_FROZEN_WOOD.get()));
    /**
     * Declared before the stairs, which read its default state eagerly.
     */
    public static final DeferredHolder<Block, Block> FROZEN_PLANKS = registerBlock("frozen_planks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * Eagerly reads FROZEN_PLANKS.
     */
    public static final DeferredHolder<Block, Block> FROZEN_STAIRS = registerBlock("frozen_stairs",
            () -> new StairBlock(FROZEN_PLANKS.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_STAIRS).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> FROZEN_SLAB = registerBlock("frozen_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_SLAB)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> FROZEN_FENCE = registerBlock("frozen_fence",
            () -> new FenceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_FENCE)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * The fence gate takes FrozenWood.TYPE, and the remaining redstone-capable pieces take
     * FrozenWood.SET.
     */
    public static final DeferredHolder<Block, Block> FROZEN_FENCE_GATE = registerBlock("frozen_fence_gate",
            () -> new FenceGateBlock(FrozenWood.TYPE,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_FENCE_GATE).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> FROZEN_DOOR = registerBlock("frozen_door",
            () -> new DoorBlock(FrozenWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_DOOR).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> FROZEN_TRAPDOOR = registerBlock("frozen_trapdoor",
            () -> new TrapDoorBlock(FrozenWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_TRAPDOOR).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * Stays pressed for 30 ticks, like the ashen button.
     */
    public static final DeferredHolder<Block, Block> FROZEN_BUTTON = registerBlock("frozen_button",
            () -> new ButtonBlock(FrozenWood.SET, 30,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_BUTTON).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> FROZEN_PRESSURE_PLATE = registerBlock("frozen_pressure_plate",
            () -> new PressurePlateBlock(FrozenWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PRESSURE_PLATE).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * The frozen signs have no items here.
     */
    public static final DeferredHolder<Block, Block> FROZEN_SIGN = BLOCKS.register("frozen_sign",
            () -> new FrozenWood.StandingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_SIGN)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * Drops like FROZEN_SIGN, which must be registered first.
     */
    public static final DeferredHolder<Block, Block> FROZEN_WALL_SIGN = BLOCKS.register("frozen_wall_sign",
            () -> new FrozenWood.WallSign(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_WALL_SIGN)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).dropsLike(FROZEN_SIGN.get())));
    public static final DeferredHolder<Block, Block> FROZEN_HANGING_SIGN = BLOCKS.register("frozen_hanging_sign",
            () -> new FrozenWood.CeilingHangingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_HANGING_SIGN)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * Drops like FROZEN_HANGING_SIGN.
     */
    public static final DeferredHolder<Block, Block> FROZEN_WALL_HANGING_SIGN = BLOCKS.register("frozen_wall_hanging_sign",
            () -> new FrozenWood.WallHangingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_WALL_HANGING_SIGN)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).dropsLike(FROZEN_HANGING_SIGN.get())));
    /**
     * Unlike the ashen set, the frozen set has a leaves block, a vanilla LeavesBlock on spruce
     * leaves.
     */
    public static final DeferredHolder<Block, Block> FROZEN_LEAVES = registerBlock("frozen_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LEAVES)
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)));
    /**
     * The sapling grows through FrozenWood.GROWER.
     */
    public static final DeferredHolder<Block, Block> FROZEN_SAPLING = registerBlock("frozen_sapling",
            () -> new SaplingBlock(FrozenWood.GROWER,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_SAPLING).mapColor(MapColor.COLOR_LIGHT_BLUE)));

    /* ===== ALGAE WOOD ===== */

    public static final DeferredHolder<Block, Block> STRIPPED_ALGAE_LOG = registerBlock("stripped_algae_log",
            () -> new AlgaeWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_JUNGLE_LOG)
                    .mapColor(MapColor.COLOR_BLUE), null));
    /**
     * The algae wood set mirrors the others, with jungle bases and a blue map colour. The stripped
     * variants pass null.
     */
    public static final DeferredHolder<Block, Block> STRIPPED_ALGAE_WOOD = registerBlock("stripped_algae_wood",
            () -> new AlgaeWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_JUNGLE_WOOD)
                    .mapColor(MapColor.COLOR_BLUE), null));
    /**
     * Links to the stripped algae log.
     */
    public static final DeferredHolder<Block, Block> ALGAE_LOG = registerBlock("algae_log",
            () -> new AlgaeWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_LOG)
                    .mapColor(MapColor.COLOR_BLUE), () -> STRIPPED_ALGAE_LOG.get()));
    /**
     * Links to the stripped algae wood.
     */
    public static final DeferredHolder<Block, Block> ALGAE_WOOD = registerBlock("algae_wood",
            () -> new AlgaeWood.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_WOOD)
                    .mapColor(MapColor.COLOR_BLUE), () -> STRIPPED_ALGAE_WOOD.get()));
    /**
     * Must precede ALGAE_STAIRS because of its eager default-state read.
     */
    public static final DeferredHolder<Block, Block> ALGAE_PLANKS = registerBlock("algae_planks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_PLANKS).mapColor(MapColor.COLOR_BLUE)));
    /**
     * Eagerly reads ALGAE_PLANKS.
     */
    public static final DeferredHolder<Block, Block> ALGAE_STAIRS = registerBlock("algae_stairs",
            () -> new StairBlock(ALGAE_PLANKS.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_STAIRS).mapColor(MapColor.COLOR_BLUE)));
    public static final DeferredHolder<Block, Block> ALGAE_SLAB = registerBlock("algae_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_SLAB)
                    .mapColor(MapColor.COLOR_BLUE)));
    public static final DeferredHolder<Block, Block> ALGAE_FENCE = registerBlock("algae_fence",
            () -> new FenceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_FENCE)
                    .mapColor(MapColor.COLOR_BLUE)));
    /**
     * The fence gate uses AlgaeWood.TYPE, and the door, trapdoor, button and plate use
     * AlgaeWood.SET.
     */
    public static final DeferredHolder<Block, Block> ALGAE_FENCE_GATE = registerBlock("algae_fence_gate",
            () -> new FenceGateBlock(AlgaeWood.TYPE,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_FENCE_GATE).mapColor(MapColor.COLOR_BLUE)));
    public static final DeferredHolder<Block, Block> ALGAE_DOOR = registerBlock("algae_door",
            () -> new DoorBlock(AlgaeWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_DOOR).mapColor(MapColor.COLOR_BLUE)));
    public static final DeferredHolder<Block, Block> ALGAE_TRAPDOOR = registerBlock("algae_trapdoor",
            () -> new TrapDoorBlock(AlgaeWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_TRAPDOOR).mapColor(MapColor.COLOR_BLUE)));
    /**
     * Button held for 30 ticks.
     */
    public static final DeferredHolder<Block, Block> ALGAE_BUTTON = registerBlock("algae_button",
            () -> new ButtonBlock(AlgaeWood.SET, 30,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_BUTTON).mapColor(MapColor.COLOR_BLUE)));
    public static final DeferredHolder<Block, Block> ALGAE_PRESSURE_PLATE = registerBlock("algae_pressure_plate",
            () -> new PressurePlateBlock(AlgaeWood.SET,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_PRESSURE_PLATE).mapColor(MapColor.COLOR_BLUE)));
    /**
     * The algae signs have no items here.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SIGN = BLOCKS.register("algae_sign",
            () -> new AlgaeWood.StandingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_SIGN)
                    .mapColor(MapColor.COLOR_BLUE)));
    /**
     * Drops like ALGAE_SIGN.
     */
    public static final DeferredHolder<Block, Block> ALGAE_WALL_SIGN = BLOCKS.register("algae_wall_sign",
            () -> new AlgaeWood.WallSign(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_WALL_SIGN)
                    .mapColor(MapColor.COLOR_BLUE).dropsLike(ALGAE_SIGN.get())));
    public static final DeferredHolder<Block, Block> ALGAE_HANGING_SIGN = BLOCKS.register("algae_hanging_sign",
            () -> new AlgaeWood.CeilingHangingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_HANGING_SIGN)
                    .mapColor(MapColor.COLOR_BLUE)));
    /**
     * Drops like ALGAE_HANGING_SIGN.
     */
    public static final DeferredHolder<Block, Block> ALGAE_WALL_HANGING_SIGN = BLOCKS.register("algae_wall_hanging_sign",
            () -> new AlgaeWood.WallHangingSign(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_WALL_HANGING_SIGN)
                    .mapColor(MapColor.COLOR_BLUE).dropsLike(ALGAE_HANGING_SIGN.get())));
    /**
     * Jungle-leaves copy recoloured blue.
     */
    public static final DeferredHolder<Block, Block> ALGAE_LEAVES = registerBlock("algae_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_LEAVES)
                    .mapColor(MapColor.COLOR_BLUE)));
    /**
     * The sapling grows through AlgaeWood.GROWER.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SAPLING = registerBlock("algae_sapling",
            () -> new SaplingBlock(AlgaeWood.GROWER,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_SAPLING).mapColor(MapColor.COLOR_BLUE)));

    /**
     * These gravels reuse the ashen gravel's ColorRGBA integer and differ only in map colour.
     */
    public static final DeferredHolder<Block, Block> ALGAE_GRAVEL = registerBlock("algae_gravel",
            () -> new ColoredFallingBlock(new ColorRGBA(-8356741),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GRAVEL).mapColor(MapColor.COLOR_CYAN)));
    public static final DeferredHolder<Block, Block> FROZEN_GRAVEL = registerBlock("frozen_gravel",
            () -> new ColoredFallingBlock(new ColorRGBA(-8356741),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GRAVEL).mapColor(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> MOSSY_GRAVEL = registerBlock("mossy_gravel",
            () -> new ColoredFallingBlock(new ColorRGBA(-8356741),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GRAVEL).mapColor(MapColor.COLOR_GREEN)));
    /**
     * Each sand passes its own integer to ColorRGBA.
     */
    public static final DeferredHolder<Block, Block> ALGAE_SAND = registerBlock("algae_sand",
            () -> new ColoredFallingBlock(new ColorRGBA(10273456),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SAND).mapColor(MapColor.COLOR_CYAN)));
    public static final DeferredHolder<Block, Block> FROZEN_SAND = registerBlock("frozen_sand",
            () -> new ColoredFallingBlock(new ColorRGBA(13031654),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SAND).mapColor(MapColor.SNOW)));
    /**
     * The mossy stones are unchanged copies of their vanilla bases, with no map colour override.
     */
    public static final DeferredHolder<Block, Block> MOSSY_STONE = registerBlock("mossy_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)));
    public static final DeferredHolder<Block, Block> MOSSY_ANDESITE = registerBlock("mossy_andesite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.ANDESITE)));
    public static final DeferredHolder<Block, Block> MOSSY_DIORITE = registerBlock("mossy_diorite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIORITE)));
    public static final DeferredHolder<Block, Block> MOSSY_CALCITE = registerBlock("mossy_calcite",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE)));
    public static final DeferredHolder<Block, Block> MOSSY_TUFF = registerBlock("mossy_tuff",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF)));

    /* ===== FLOWERS and their pots ===== */

    public static final DeferredHolder<Block, Block> TIDEBLOOM = registerBlock("tidebloom",
            () -> new IslandFlowerBlock(() -> MobEffects.WATER_BREATHING, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * FlowerPotBlock gets a supplier of the empty vanilla pot and the flower's holder as its
     * content supplier. The empty pot learns about this block only when registerPots calls
     * addPlant.
     */
    public static final DeferredHolder<Block, Block> POTTED_TIDEBLOOM = BLOCKS.register("potted_tidebloom",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, TIDEBLOOM,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));
    /**
     * Each flower gives IslandFlowerBlock its effect as a supplier of the MobEffects holder plus
     * an integer. That integer is 8 for every flower except mirebloom, which passes 12.
     */
    public static final DeferredHolder<Block, Block> MOSSBELL = registerBlock("mossbell",
            () -> new IslandFlowerBlock(() -> MobEffects.REGENERATION, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * Potted mossbell, with no item registered here.
     */
    public static final DeferredHolder<Block, Block> POTTED_MOSSBELL = BLOCKS.register("potted_mossbell",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, MOSSBELL,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));
    /**
     * Emberthorn carries DAMAGE_BOOST.
     */
    public static final DeferredHolder<Block, Block> EMBERTHORN = registerBlock("emberthorn",
            () -> new IslandFlowerBlock(() -> MobEffects.DAMAGE_BOOST, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * Potted emberthorn.
     */
    public static final DeferredHolder<Block, Block> POTTED_EMBERTHORN = BLOCKS.register("potted_emberthorn",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, EMBERTHORN,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));
    /**
     * Frostpetal carries FIRE_RESISTANCE.
     */
    public static final DeferredHolder<Block, Block> FROSTPETAL = registerBlock("frostpetal",
            () -> new IslandFlowerBlock(() -> MobEffects.FIRE_RESISTANCE, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * Potted frostpetal.
     */
    public static final DeferredHolder<Block, Block> POTTED_FROSTPETAL = BLOCKS.register("potted_frostpetal",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, FROSTPETAL,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));
    /**
     * Sunthatch carries MOVEMENT_SPEED.
     */
    public static final DeferredHolder<Block, Block> SUNTHATCH = registerBlock("sunthatch",
            () -> new IslandFlowerBlock(() -> MobEffects.MOVEMENT_SPEED, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * Potted sunthatch.
     */
    public static final DeferredHolder<Block, Block> POTTED_SUNTHATCH = BLOCKS.register("potted_sunthatch",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, SUNTHATCH,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));
    /**
     * The only flower here that carries POISON and passes 12.
     */
    public static final DeferredHolder<Block, Block> MIREBLOOM = registerBlock("mirebloom",
            () -> new IslandFlowerBlock(() -> MobEffects.POISON, 12,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * Potted mirebloom.
     */
    public static final DeferredHolder<Block, Block> POTTED_MIREBLOOM = BLOCKS.register("potted_mirebloom",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, MIREBLOOM,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));
    /**
     * Grave lily carries NIGHT_VISION.
     */
    public static final DeferredHolder<Block, Block> GRAVE_LILY = registerBlock("grave_lily",
            () -> new IslandFlowerBlock(() -> MobEffects.NIGHT_VISION, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DANDELION)));
    /**
     * Potted grave lily.
     */
    public static final DeferredHolder<Block, Block> POTTED_GRAVE_LILY = BLOCKS.register("potted_grave_lily",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, GRAVE_LILY,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_DANDELION)));

    /* ===== WEATHER AND ERUPTION blocks ===== */

    public static final DeferredHolder<Block, Block> BLOWHOLE = registerBlock("blowhole",
            () -> new BlowholeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF).strength(3.0f, 6.0f), false));
    /**
     * Copies the lightning rod's properties and adds noOcclusion.
     */
    public static final DeferredHolder<Block, Block> WEATHER_VANE = registerBlock("weather_vane",
            () -> new WeatherVaneBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LIGHTNING_ROD).noOcclusion()));
    /**
     * The generator and cannon pass false, where their wild variants below pass true. Both require
     * the correct tool for drops.
     */
    public static final DeferredHolder<Block, Block> WHIRLPOOL_GENERATOR = registerBlock("whirlpool_generator",
            () -> new WhirlpoolGeneratorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE)
                    .strength(3.5f, 6.0f).requiresCorrectToolForDrops(), false));
    /**
     * A basalt-based cannon, non-wild.
     */
    public static final DeferredHolder<Block, Block> THUNDERDRUM_CANNON = registerBlock("thunderdrum_cannon",
            () -> new ThunderdrumCannonBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BASALT)
                    .strength(3.5f, 6.0f).requiresCorrectToolForDrops(), false));
    /**
     * BlowholeBlock's boolean arguments: the boiling variants pass true first, and the redstone
     * variants add a second true. The four blowholes cover all four combinations.
     */
    public static final DeferredHolder<Block, Block> BOILING_BLOWHOLE = registerBlock("boiling_blowhole",
            () -> new BlowholeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF).strength(3.0f, 6.0f), true));
    /**
     * Passes false and then true: not boiling, redstone form.
     */
    public static final DeferredHolder<Block, Block> REDSTONE_BLOWHOLE = registerBlock("redstone_blowhole",
            () -> new BlowholeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF).strength(3.0f, 6.0f), false,
                    true));
    /**
     * Passes true and true: both boiling and redstone.
     */
    public static final DeferredHolder<Block, Block> REDSTONE_BOILING_BLOWHOLE = registerBlock("redstone_boiling_blowhole",
            () -> new BlowholeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF).strength(3.0f, 6.0f), true,
                    true));
    /**
     * Strength 50 with resistance 1200, the same pair vanilla obsidian uses, plus constant light
     * 12.
     */
    public static final DeferredHolder<Block, Block> CALDERA_VENT = registerBlock("caldera_vent",
            () -> new CalderaVentBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BLACKSTONE)
                    .strength(50.0f, 1200.0f).lightLevel(s -> 12)));
    /**
     * A calcite copy with strength 1 and resistance 3.
     */
    public static final DeferredHolder<Block, Block> SCAULDRON_SINTER = registerBlock("scauldron_sinter",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE).strength(1.0f, 3.0f)));
    /**
     * A tuff copy with strength 2 and resistance 6.
     */
    public static final DeferredHolder<Block, Block> STEAM_VENT = registerBlock("steam_vent",
            () -> new SteamVentBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TUFF).strength(2.0f, 6.0f)));
    /**
     * Wild generator: same properties as the regular one, but true is passed as the last argument.
     */
    public static final DeferredHolder<Block, Block> WILD_WHIRLPOOL_GENERATOR = registerBlock("wild_whirlpool_generator",
            () -> new WhirlpoolGeneratorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE)
                    .strength(3.5f, 6.0f).requiresCorrectToolForDrops(), true));
    /**
     * Wild cannon: same properties as the regular one, with true.
     */
    public static final DeferredHolder<Block, Block> WILD_THUNDERDRUM_CANNON = registerBlock("wild_thunderdrum_cannon",
            () -> new ThunderdrumCannonBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BASALT)
                    .strength(3.5f, 6.0f).requiresCorrectToolForDrops(), true));

    /**
     * Maps the short names used above to MapColor constants. Any other string falls to the
     * default, so colour("blue") gives light grey. A null argument throws NullPointerException,
     * because a switch on a null String does.
     */
    private static MapColor colour(String colour) {
        return switch (colour) {
            case "cyan" -> MapColor.COLOR_CYAN;
            case "ice" -> MapColor.ICE;
            case "gray" -> MapColor.COLOR_GRAY;
            case "green" -> MapColor.COLOR_GREEN;
            case "red" -> MapColor.COLOR_RED;
            default -> MapColor.COLOR_LIGHT_GRAY;
        };
    }

    /** Shared block properties for track blocks; non-solid tracks get no collision. */
    private static BlockBehaviour.Properties trackProperties(net.minecraft.world.level.block.SoundType sound,
                                                              boolean solid, int light) {
        // Every track starts from a full iron-block copy before strength(1.0f) replaces destroy
        // time and resistance with 1. The light lambda captures the light parameter, giving the
        // same level in every state.
        BlockBehaviour.Properties p = BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                .sound(sound)
                .strength(1.0f)
                .lightLevel(s -> light)
                .noOcclusion();
        // For example, PHANTOM_TRACK passes solid=false and gets the extra noCollission call.
        // Every other caller passes true and gets the properties unchanged.
        return solid ? p : p.noCollission();
    }

    /**
     * Builds the properties for the three frozen-algae blocks; only friction and strength vary
     * between callers.
     */
    private static BlockBehaviour.Properties frozenAlgae(float friction, float strength) {
        // Starts from Properties.of() defaults rather than a copy. Friction above the default 0.6
        // makes entities slide, for example 0.989 for the blue variant. The two predicates stop
        // mobs spawning on it and stop it conducting redstone power.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.ICE)
                .friction(friction)
                .strength(strength)
                .sound(SoundType.GLASS)
                .lightLevel(s -> 15)
                .noOcclusion()
                .isValidSpawn((state, level, pos, type) -> false)
                .isRedstoneConductor((state, level, pos) -> false);
    }

    /**
     * Builds the id as prefix_ore_ore, so ("frozen", "gold") gives frozen_gold_ore. It registers
     * the block with a plain item through registerBlock and appends the holder to BIOME_ORES.
     */
    private static void biomeOre(String prefix, String ore, Block like, SoundType sound, int minXp, int maxXp) {
        // The lambda captures minXp, maxXp, like and sound, so the block and its UniformInt are
        // created only when the registry runs the supplier.
        BIOME_ORES.add(registerBlock(prefix + "_" + ore + "_ore",
                () -> new DropExperienceBlock(UniformInt.of(minXp, maxXp),
                        BlockBehaviour.Properties.ofFullCopy(like).sound(sound))));
    }

    /**
     * Tells the vanilla empty flower pot which potted block each flower id turns it into, covering
     * the seven flowers above. Each holder serves as the Supplier, so the potted block is looked
     * up lazily.
     */
    public static void registerPots() {
        // Blocks.FLOWER_POT is the vanilla empty pot, cast to reach addPlant.
        FlowerPotBlock pot = (FlowerPotBlock)Blocks.FLOWER_POT;
        // getId needs only the holder's name, not a bound block, so the flower's id is available
        // whenever this runs.
        pot.addPlant(TIDEBLOOM.getId(), POTTED_TIDEBLOOM);
        pot.addPlant(MOSSBELL.getId(), POTTED_MOSSBELL);
        pot.addPlant(EMBERTHORN.getId(), POTTED_EMBERTHORN);
        pot.addPlant(FROSTPETAL.getId(), POTTED_FROSTPETAL);
        pot.addPlant(SUNTHATCH.getId(), POTTED_SUNTHATCH);
        pot.addPlant(MIREBLOOM.getId(), POTTED_MIREBLOOM);
        pot.addPlant(GRAVE_LILY.getId(), POTTED_GRAVE_LILY);
    }

    /* ======== REGISTRATION HELPERS ======== */

    private static <T extends Block> DeferredHolder<Block, T> registerBlock(String name, Supplier<T> block) {
        // Registers the block, then an item of the same name backed by it. Both are deferred, and
        // items are registered after blocks, so the item's block.get() finds a bound block.
        DeferredHolder<Block, T> toReturn = BLOCKS.register(name, block);
        // The item holder returned here is not kept, because callers only need the block holder.
        registerBlockItem(name, toReturn);
        return toReturn;
    }

    /**
     * Used for the horns, the tracks that have items, the moss mat and the dragon target, whose
     * items need a custom class. The factory receives the bound block and new Item.Properties.
     */
    private static <T extends Block> DeferredHolder<Block, T> registerBlock(String name, Supplier<T> block,
                                                                            BiFunction<Block, Item.Properties, ? extends BlockItem> item) {
        DeferredHolder<Block, T> toReturn = BLOCKS.register(name, block);
        // toReturn.get() runs inside the item supplier, so the block is resolved only when the
        // item is created.
        ModItems.ITEMS.register(name, () -> (BlockItem) item.apply(toReturn.get(), new Item.Properties()));
        return toReturn;
    }

    /**
     * Creates a plain BlockItem with default Item.Properties for blocks that need no special item
     * class.
     */
    private static <T extends Block> DeferredHolder<Item, Item> registerBlockItem(String name, DeferredHolder<Block, T> block) {
        return ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Must be called with the bus during mod construction. Until it is, none of the holders here
     * bind, and calling get() on them throws.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
