// Stand-in for Minecraft's Blocks (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod names, registered under minecraft ids. */
public class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().noCollission().air().replaceable()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(Properties.of().noCollission().air().replaceable()));
    public static final Block CRIMSON_PLANKS = register("crimson_planks", new Block(wood()));
    public static final Block DEAD_BRAIN_CORAL_BLOCK = register("dead_brain_coral_block", new Block(stone(1.5F)));
    public static final Block DEAD_BUBBLE_CORAL_BLOCK = register("dead_bubble_coral_block", new Block(stone(1.5F)));
    public static final Block DEAD_BUSH = register("dead_bush", new DeadBushBlock(plant().replaceable()));
    public static final Block DEAD_FIRE_CORAL = register("dead_fire_coral", new BaseCoralPlantBlock(coral()));
    public static final Block DEAD_FIRE_CORAL_BLOCK = register("dead_fire_coral_block", new Block(stone(1.5F)));
    public static final Block DEAD_HORN_CORAL_BLOCK = register("dead_horn_coral_block", new Block(stone(1.5F)));
    public static final Block DEAD_TUBE_CORAL = register("dead_tube_coral", new BaseCoralPlantBlock(coral()));
    public static final Block DEAD_TUBE_CORAL_BLOCK = register("dead_tube_coral_block", new Block(stone(1.5F)));
    public static final Block DEAD_TUBE_CORAL_FAN = register("dead_tube_coral_fan", new BaseCoralFanBlock(coral()));
    public static final Block DEAD_TUBE_CORAL_WALL_FAN = register("dead_tube_coral_wall_fan", new BaseCoralWallFanBlock(coral()));
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock(null, () -> AIR, Properties.of().instabreak().noOcclusion()));
    public static final Block JUNGLE_PLANKS = register("jungle_planks", new Block(wood()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(wood()));
    /**
     * The tree grower is null here, where Minecraft passes TreeGrower.ACACIA; the jungle and
     * spruce saplings below also get null instead of their own growers.
     */
    public static final Block ACACIA_SAPLING = register("acacia_sapling", new SaplingBlock(null, plant().randomTicks()));
    public static final Block ANDESITE = register("andesite", new Block(stone(1.5F)));
    /**
     * Barrel is a plain Block in this stub, whereas Minecraft uses BarrelBlock with its container
     * behaviour; likewise TNT, the torches, magma, powder snow, pointed dripstone, glass,
     * deepslate, the ores, the copper block and the lightning rod are plain Blocks here rather
     * than their own Minecraft block classes.
     */
    public static final Block BARREL = register("barrel", new Block(wood()));
    /**
     * Basalt and the hay block get wood properties here, while Minecraft gives basalt stone-like
     * properties and hay its own, each with its own sound.
     */
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(wood()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block BLACKSTONE = register("blackstone", new Block(stone(1.5F)));
    public static final Block BLUE_ICE = register("blue_ice", new HalfTransparentBlock(Properties.of().mapColor(MapColor.ICE).friction(0.989F).strength(2.8F).sound(SoundType.GLASS)));
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", new CoralBlock(DEAD_BRAIN_CORAL_BLOCK, stone(1.5F)));
    /**
     * The feature key is null here, where Minecraft passes the huge brown mushroom feature; the
     * red mushroom below likewise gets null.
     */
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new MushroomBlock(null, plant()));
    public static final Block BUBBLE_CORAL_BLOCK = register("bubble_coral_block", new CoralBlock(DEAD_BUBBLE_CORAL_BLOCK, stone(1.5F)));
    public static final Block CACTUS = register("cactus", new CactusBlock(Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL)));
    public static final Block CALCITE = register("calcite", new Block(stone(1.5F)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1, Properties.of().strength(2.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(stone(1.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(1.5F)));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Every crimson, jungle and spruce wood block uses the BIRCH set and wood types in this stub,
     * while Minecraft gives each family its own type (CRIMSON, JUNGLE, SPRUCE), which sets its
     * sounds and sign textures.
     */
    public static final Block CRIMSON_BUTTON = register("crimson_button", new ButtonBlock(BlockSetType.BIRCH, 30, wood().noCollission()));
    public static final Block CRIMSON_DOOR = register("crimson_door", new DoorBlock(BlockSetType.BIRCH, wood().noOcclusion()));
    public static final Block CRIMSON_FENCE = register("crimson_fence", new FenceBlock(wood()));
    public static final Block CRIMSON_FENCE_GATE = register("crimson_fence_gate", new FenceGateBlock(WoodType.BIRCH, wood()));
    public static final Block CRIMSON_HANGING_SIGN = register("crimson_hanging_sign", new CeilingHangingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block CRIMSON_HYPHAE = register("crimson_hyphae", new RotatedPillarBlock(wood()));
    public static final Block CRIMSON_PRESSURE_PLATE = register("crimson_pressure_plate", new PressurePlateBlock(BlockSetType.BIRCH, wood().noCollission()));
    public static final Block CRIMSON_SIGN = register("crimson_sign", new StandingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block CRIMSON_SLAB = register("crimson_slab", new SlabBlock(wood()));
    public static final Block CRIMSON_STAIRS = register("crimson_stairs", new StairBlock(CRIMSON_PLANKS.defaultBlockState(), wood()));
    public static final Block CRIMSON_STEM = register("crimson_stem", new RotatedPillarBlock(wood()));
    public static final Block CRIMSON_TRAPDOOR = register("crimson_trapdoor", new TrapDoorBlock(BlockSetType.BIRCH, wood().noOcclusion()));
    public static final Block CRIMSON_WALL_HANGING_SIGN = register("crimson_wall_hanging_sign", new WallHangingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block CRIMSON_WALL_SIGN = register("crimson_wall_sign", new WallSignBlock(WoodType.BIRCH, wood().noCollission()));
    /**
     * Minecraft's dandelion gives saturation for 0.35 seconds; this stub gives night vision for 5.
     */
    public static final Block DANDELION = register("dandelion", new FlowerBlock(MobEffects.NIGHT_VISION, 5.0F, plant()));
    public static final Block DEEPSLATE = register("deepslate", new Block(stone(1.5F)));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(stone(4.5F)));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new RedStoneOreBlock(stone(4.5F).randomTicks().lightLevel(s -> s.getValue(RedStoneOreBlock.LIT) ? 9 : 0)));
    public static final Block DIORITE = register("diorite", new Block(stone(1.5F)));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block FERN = register("fern", new TallGrassBlock(plant().replaceable()));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable().instabreak().lightLevel(s -> 15)));
    public static final Block FIRE_CORAL = register("fire_coral", new CoralPlantBlock(DEAD_FIRE_CORAL, coral()));
    public static final Block FIRE_CORAL_BLOCK = register("fire_coral_block", new CoralBlock(DEAD_FIRE_CORAL_BLOCK, stone(1.5F)));
    public static final Block FROSTED_ICE = register("frosted_ice", new FrostedIceBlock(Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    /**
     * The light level is a fixed 7 here, whereas Minecraft's glow lichen emits 7 only when the
     * state has at least one face and 0 otherwise.
     */
    public static final Block GLOW_LICHEN = register("glow_lichen", new GlowLichenBlock(plant().replaceable().lightLevel(s -> 7)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block GRASS_BLOCK = register("grass_block", new GrassBlock(Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    /**
     * Gravel and each sand block get dust colour 0 here, where Minecraft gives every one its own
     * colour.
     */
    public static final Block GRAVEL = register("gravel", new ColoredFallingBlock(new ColorRGBA(0), Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(wood()));
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", new CoralBlock(DEAD_HORN_CORAL_BLOCK, stone(1.5F)));
    public static final Block ICE = register("ice", new IceBlock(Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block JUNGLE_BUTTON = register("jungle_button", new ButtonBlock(BlockSetType.BIRCH, 30, wood().noCollission()));
    public static final Block JUNGLE_DOOR = register("jungle_door", new DoorBlock(BlockSetType.BIRCH, wood().noOcclusion()));
    public static final Block JUNGLE_FENCE = register("jungle_fence", new FenceBlock(wood()));
    public static final Block JUNGLE_FENCE_GATE = register("jungle_fence_gate", new FenceGateBlock(WoodType.BIRCH, wood()));
    public static final Block JUNGLE_HANGING_SIGN = register("jungle_hanging_sign", new CeilingHangingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(wood()));
    public static final Block JUNGLE_PRESSURE_PLATE = register("jungle_pressure_plate", new PressurePlateBlock(BlockSetType.BIRCH, wood().noCollission()));
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", new SaplingBlock(null, plant().randomTicks()));
    public static final Block JUNGLE_SIGN = register("jungle_sign", new StandingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block JUNGLE_SLAB = register("jungle_slab", new SlabBlock(wood()));
    public static final Block JUNGLE_STAIRS = register("jungle_stairs", new StairBlock(JUNGLE_PLANKS.defaultBlockState(), wood()));
    public static final Block JUNGLE_TRAPDOOR = register("jungle_trapdoor", new TrapDoorBlock(BlockSetType.BIRCH, wood().noOcclusion()));
    public static final Block JUNGLE_WALL_HANGING_SIGN = register("jungle_wall_hanging_sign", new WallHangingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block JUNGLE_WALL_SIGN = register("jungle_wall_sign", new WallSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block JUNGLE_WOOD = register("jungle_wood", new RotatedPillarBlock(wood()));
    public static final Block KELP = register("kelp", new KelpBlock(plant().randomTicks()));
    public static final Block KELP_PLANT = register("kelp_plant", new KelpPlantBlock(plant()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(plant().replaceable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable().liquid().strength(100.0F).lightLevel(s -> 15)));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block LILY_PAD = register("lily_pad", new WaterlilyBlock(plant()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(stone(0.5F).lightLevel(s -> 3)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(stone(1.5F)));
    public static final Block MOSS_BLOCK = register("moss_block", new MossBlock(Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS)));
    public static final Block MOSS_CARPET = register("moss_carpet", new CarpetBlock(Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(stone(1.5F)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW)));
    public static final Block RED_MUSHROOM = register("red_mushroom", new MushroomBlock(null, plant()));
    public static final Block RED_SAND = register("red_sand", new ColoredFallingBlock(new ColorRGBA(0), Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().mapColor(MapColor.FIRE).requiresCorrectToolForDrops()
            .strength(5.0F, 6.0F).sound(SoundType.METAL).isRedstoneConductor((s, l, p) -> false)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block SAND = register("sand", new ColoredFallingBlock(new ColorRGBA(0), Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block SEAGRASS = register("seagrass", new SeagrassBlock(plant().replaceable()));
    /**
     * Light here is 3 + 3 × pickles, so 4 pickles give 15, with no check for a dead pickle,
     * whereas Minecraft gives a dead pickle 0.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", new SeaPickleBlock(Properties.of().mapColor(MapColor.COLOR_GREEN).lightLevel(s -> 3 + 3 * s.getValue(SeaPickleBlock.PICKLES)).noOcclusion()));
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock(plant().replaceable()));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().mapColor(MapColor.SNOW).replaceable().strength(0.1F).sound(SoundType.SNOW)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW)));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD)));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD)));
    public static final Block SPRUCE_BUTTON = register("spruce_button", new ButtonBlock(BlockSetType.BIRCH, 30, wood().noCollission()));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(BlockSetType.BIRCH, wood().noOcclusion()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(wood()));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new FenceGateBlock(WoodType.BIRCH, wood()));
    public static final Block SPRUCE_HANGING_SIGN = register("spruce_hanging_sign", new CeilingHangingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(wood()));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", new PressurePlateBlock(BlockSetType.BIRCH, wood().noCollission()));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new SaplingBlock(null, plant().randomTicks()));
    public static final Block SPRUCE_SIGN = register("spruce_sign", new StandingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(wood()));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(SPRUCE_PLANKS.defaultBlockState(), wood()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(BlockSetType.BIRCH, wood().noOcclusion()));
    public static final Block SPRUCE_WALL_HANGING_SIGN = register("spruce_wall_hanging_sign", new WallHangingSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block SPRUCE_WALL_SIGN = register("spruce_wall_sign", new WallSignBlock(WoodType.BIRCH, wood().noCollission()));
    public static final Block SPRUCE_WOOD = register("spruce_wood", new RotatedPillarBlock(wood()));
    public static final Block STONE = register("stone", new Block(stone(1.5F)));
    public static final Block STRIPPED_CRIMSON_HYPHAE = register("stripped_crimson_hyphae", new RotatedPillarBlock(wood()));
    public static final Block STRIPPED_CRIMSON_STEM = register("stripped_crimson_stem", new RotatedPillarBlock(wood()));
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", new RotatedPillarBlock(wood()));
    public static final Block STRIPPED_JUNGLE_WOOD = register("stripped_jungle_wood", new RotatedPillarBlock(wood()));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(wood()));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", new RotatedPillarBlock(wood()));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new ColoredFallingBlock(new ColorRGBA(0), Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(plant().randomTicks()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant().replaceable()));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new TallSeagrassBlock(plant().replaceable()));
    public static final Block TNT = register("tnt", new Block(Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS).ignitedByLava()));
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD)));
    public static final Block TUBE_CORAL = register("tube_coral", new CoralPlantBlock(DEAD_TUBE_CORAL, coral()));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new CoralBlock(DEAD_TUBE_CORAL_BLOCK, stone(1.5F)));
    public static final Block TUBE_CORAL_FAN = register("tube_coral_fan", new CoralFanBlock(DEAD_TUBE_CORAL_FAN, coral()));
    public static final Block TUBE_CORAL_WALL_FAN = register("tube_coral_wall_fan", new CoralWallFanBlock(DEAD_TUBE_CORAL_WALL_FAN, coral()));
    public static final Block TUFF = register("tuff", new Block(stone(1.5F)));
    public static final Block VINE = register("vine", new VineBlock(plant().replaceable().randomTicks()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).noCollission().replaceable().liquid().strength(100.0F)));
    public static final Block WEEPING_VINES = register("weeping_vines", new WeepingVinesBlock(plant().randomTicks()));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", new WeepingVinesPlantBlock(plant()));
    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock(DyeColor.WHITE, plant()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    /**
     * The wither rose applies poison here; Minecraft's applies wither for the same 8 seconds.
     */
    public static final Block WITHER_ROSE = register("wither_rose", new FlowerBlock(MobEffects.POISON, 8.0F, plant()));
    public static final Block CANDLE = register("candle", new CandleBlock(candle()));
    public static final Block POTTED_DANDELION = register("potted_dandelion", new FlowerPotBlock(() -> (FlowerPotBlock) FLOWER_POT, () -> DANDELION, Properties.of().instabreak().noOcclusion()));

    static {
        // The dyed blocks of every colour (white wool and the white banner are above): wool, banners, wall banners, candles.
        for (DyeColor color : DyeColor.values()) {
            Block banner = color == DyeColor.WHITE ? WHITE_BANNER : null;
            if (color != DyeColor.WHITE) {
                // Non-white wool gets no map colour here, whereas Minecraft gives each colour of
                // wool its own.
                register(color.getName() + "_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
                banner = register(color.getName() + "_banner", new BannerBlock(color, plant()));
            }
            register(color.getName() + "_wall_banner", new WallBannerBlock(color, plant().dropsLike(banner)));
            register(color.getName() + "_candle", new CandleBlock(candle()));
        }
    }

    private static Properties candle() { return Properties.of().noOcclusion().strength(0.1F).lightLevel(CandleBlock.LIGHT_EMISSION); }
    private static Properties stone(float strength) { return Properties.of().mapColor(MapColor.STONE).strength(strength, 6.0F).requiresCorrectToolForDrops(); }
    private static Properties wood() { return Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava(); }
    private static Properties plant() { return Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS); }
    private static Properties coral() { return Properties.of().mapColor(MapColor.COLOR_BLUE).noCollission().instabreak().sound(SoundType.WET_GRASS); }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
