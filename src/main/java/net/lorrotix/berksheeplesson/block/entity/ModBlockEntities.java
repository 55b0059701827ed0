/*
 * Registers the mod's block entity types under the "berksheepmod" namespace through one NeoForge
 * deferred register. Each field is a holder whose supplier builds a type from a constructor
 * reference and the blocks allowed to carry it. The suppliers run only when the register, hooked
 * up by register, populates the block entity type registry. That delays the ModBlocks lookups
 * until then instead of class load. Block entity classes such as FishBasketBlockEntity pass their
 * own holder's value to the superclass constructor, so they can only be created after that
 * registration has run.
 */
package net.lorrotix.berksheeplesson.block.entity;

import net.lorrotix.berksheeplesson.block.AlgaeWood;
import net.lorrotix.berksheeplesson.block.AshenWood;
import net.lorrotix.berksheeplesson.block.FrozenWood;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.eruption.CalderaVentBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.weather.ThunderdrumCannonBlockEntity;
import net.lorrotix.berksheeplesson.weather.WeatherVaneBlockEntity;
import net.lorrotix.berksheeplesson.weather.WhirlpoolGeneratorBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * Every registered name becomes "berksheepmod:<name>", the id stored with each saved block
     * entity. Renaming an entry changes that id, and existing block entities saved under the old
     * one no longer match this type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "berksheepmod");

    /**
     * The block list given to Builder.of is the set of blocks the type is valid on, here a single
     * block; build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SheepLauncherBlockEntity>> SHEEP_LAUNCHER =
            BLOCK_ENTITIES.register("sheep_launcher",
                    () -> BlockEntityType.Builder.of(SheepLauncherBlockEntity::new,
                            ModBlocks.SHEEP_LAUNCHER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SheepBucketBlockEntity>> SHEEP_BUCKET =
            BLOCK_ENTITIES.register("sheep_bucket",
                    () -> BlockEntityType.Builder.of(SheepBucketBlockEntity::new,
                            ModBlocks.SHEEP_BUCKET.get()).build(null));

    /**
     * One type serves four horn blocks, so a single DragonHornBlockEntity class must cope with
     * every listed variant; adding a horn block means adding it here too.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DragonHornBlockEntity>> DRAGON_HORN =
            BLOCK_ENTITIES.register("dragon_horn",
                    () -> BlockEntityType.Builder.of(DragonHornBlockEntity::new,
                            ModBlocks.DRAGON_HORN.get(), ModBlocks.IRON_DRAGON_HORN.get(),
                            ModBlocks.GOLDEN_DRAGON_HORN.get(), ModBlocks.STONE_DRAGON_HORN.get()).build(null));

    /**
     * Standing and wall sign blocks share one type, so a sign entity works on either placement of
     * the same wood.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AshenWood.Sign>> ASHEN_SIGN =
            BLOCK_ENTITIES.register("ashen_sign",
                    () -> BlockEntityType.Builder.of(AshenWood.Sign::new,
                            ModBlocks.ASHEN_SIGN.get(), ModBlocks.ASHEN_WALL_SIGN.get()).build(null));

    /**
     * Hanging signs get their own type, separate from the standing sign above, again shared
     * between the ceiling and wall forms.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AshenWood.HangingSign>> ASHEN_HANGING_SIGN =
            BLOCK_ENTITIES.register("ashen_hanging_sign",
                    () -> BlockEntityType.Builder.of(AshenWood.HangingSign::new,
                            ModBlocks.ASHEN_HANGING_SIGN.get(), ModBlocks.ASHEN_WALL_HANGING_SIGN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FrozenWood.Sign>> FROZEN_SIGN =
            BLOCK_ENTITIES.register("frozen_sign",
                    () -> BlockEntityType.Builder.of(FrozenWood.Sign::new,
                            ModBlocks.FROZEN_SIGN.get(), ModBlocks.FROZEN_WALL_SIGN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FrozenWood.HangingSign>> FROZEN_HANGING_SIGN =
            BLOCK_ENTITIES.register("frozen_hanging_sign",
                    () -> BlockEntityType.Builder.of(FrozenWood.HangingSign::new,
                            ModBlocks.FROZEN_HANGING_SIGN.get(), ModBlocks.FROZEN_WALL_HANGING_SIGN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlgaeWood.Sign>> ALGAE_SIGN =
            BLOCK_ENTITIES.register("algae_sign",
                    () -> BlockEntityType.Builder.of(AlgaeWood.Sign::new,
                            ModBlocks.ALGAE_SIGN.get(), ModBlocks.ALGAE_WALL_SIGN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlgaeWood.HangingSign>> ALGAE_HANGING_SIGN =
            BLOCK_ENTITIES.register("algae_hanging_sign",
                    () -> BlockEntityType.Builder.of(AlgaeWood.HangingSign::new,
                            ModBlocks.ALGAE_HANGING_SIGN.get(), ModBlocks.ALGAE_WALL_HANGING_SIGN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DragonStandBlockEntity>> DRAGON_STAND =
            BLOCK_ENTITIES.register("dragon_stand",
                    () -> BlockEntityType.Builder.of(DragonStandBlockEntity::new,
                            ModBlocks.DRAGON_STAND.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BracketBoardBlockEntity>> BRACKET_BOARD =
            BLOCK_ENTITIES.register("bracket_board",
                    () -> BlockEntityType.Builder.of(BracketBoardBlockEntity::new,
                            ModBlocks.BRACKET_BOARD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CheckpointCoreBlockEntity>> CHECKPOINT_CORE =
            BLOCK_ENTITIES.register("checkpoint_core",
                    () -> BlockEntityType.Builder.of(CheckpointCoreBlockEntity::new,
                            ModBlocks.CHECKPOINT_CORE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RacerStableBlockEntity>> RACER_STABLE =
            BLOCK_ENTITIES.register("racer_stable",
                    () -> BlockEntityType.Builder.of(RacerStableBlockEntity::new,
                            ModBlocks.RACER_STABLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DragonScaleDispenserBlockEntity>> DRAGON_SCALE_DISPENSER =
            BLOCK_ENTITIES.register("dragon_scale_dispenser",
                    () -> BlockEntityType.Builder.of(DragonScaleDispenserBlockEntity::new,
                            ModBlocks.DRAGON_SCALE_DISPENSER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DragonScaleBarrelBlockEntity>> DRAGON_SCALE_BARREL =
            BLOCK_ENTITIES.register("dragon_scale_barrel",
                    () -> BlockEntityType.Builder.of(DragonScaleBarrelBlockEntity::new,
                            ModBlocks.DRAGON_SCALE_BARREL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DragonTargetBlockEntity>> DRAGON_TARGET =
            BLOCK_ENTITIES.register("dragon_target",
                    () -> BlockEntityType.Builder.of(DragonTargetBlockEntity::new,
                            ModBlocks.DRAGON_TARGET.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PotionBombBlockEntity>> POTION_BOMB =
            BLOCK_ENTITIES.register("potion_bomb",
                    () -> BlockEntityType.Builder.of(PotionBombBlockEntity::new,
                            ModBlocks.POTION_BOMB.get()).build(null));

    /**
     * Four differently named blocks, tracks, storm cloud and charged mist, share the one
     * TrackBlockEntity type, so that class is the single place their block entity behaviour lives.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrackBlockEntity>> TRACK =
            BLOCK_ENTITIES.register("track",
                    () -> BlockEntityType.Builder.of(TrackBlockEntity::new,
                            ModBlocks.PHANTOM_TRACK.get(), ModBlocks.AIR_TRACK.get(),
                            ModBlocks.STORM_CLOUD.get(), ModBlocks.CHARGED_MIST.get()).build(null));

    /**
     * The regular and wild cannon blocks share one type and one entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ThunderdrumCannonBlockEntity>> THUNDERDRUM_CANNON =
            BLOCK_ENTITIES.register("thunderdrum_cannon",
                    () -> BlockEntityType.Builder.of(ThunderdrumCannonBlockEntity::new,
                            ModBlocks.THUNDERDRUM_CANNON.get(), ModBlocks.WILD_THUNDERDRUM_CANNON.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CalderaVentBlockEntity>> CALDERA_VENT =
            BLOCK_ENTITIES.register("caldera_vent",
                    () -> BlockEntityType.Builder.of(CalderaVentBlockEntity::new,
                            ModBlocks.CALDERA_VENT.get()).build(null));

    /**
     * As with the cannon, the regular and wild generator blocks share this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WhirlpoolGeneratorBlockEntity>> WHIRLPOOL_GENERATOR =
            BLOCK_ENTITIES.register("whirlpool_generator",
                    () -> BlockEntityType.Builder.of(WhirlpoolGeneratorBlockEntity::new,
                            ModBlocks.WHIRLPOOL_GENERATOR.get(), ModBlocks.WILD_WHIRLPOOL_GENERATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeatherVaneBlockEntity>> WEATHER_VANE =
            BLOCK_ENTITIES.register("weather_vane",
                    () -> BlockEntityType.Builder.of(WeatherVaneBlockEntity::new,
                            ModBlocks.WEATHER_VANE.get()).build(null));

    /**
     * All four blowhole blocks, plain, boiling and their redstone forms, are valid for this one
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlowholeBlockEntity>> BLOWHOLE =
            BLOCK_ENTITIES.register("blowhole",
                    () -> BlockEntityType.Builder.of(BlowholeBlockEntity::new,
                            ModBlocks.BLOWHOLE.get(), ModBlocks.BOILING_BLOWHOLE.get(), ModBlocks.REDSTONE_BLOWHOLE.get(), ModBlocks.REDSTONE_BOILING_BLOWHOLE.get()).build(null));

    /**
     * FishBasketBlockEntity's constructor passes this holder's value as its type, and both basket
     * sizes share it. The entity reads width and height from whichever FishBasketBlock it sits on,
     * so one class handles both sizes.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FishBasketBlockEntity>> FISH_BASKET =
            BLOCK_ENTITIES.register("fish_basket",
                    () -> BlockEntityType.Builder.of(FishBasketBlockEntity::new,
                            ModBlocks.FISH_BASKET.get(), ModBlocks.WIDE_FISH_BASKET.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShieldStandBlockEntity>> SHIELD_STAND =
            BLOCK_ENTITIES.register("shield_stand",
                    () -> BlockEntityType.Builder.of(ShieldStandBlockEntity::new,
                            ModBlocks.SHIELD_STAND.get()).build(null));

    /**
     * The valid blocks come from resolving every holder in CANVAS_SHAPES into a Block array at
     * build time, so shapes must be in that collection before this supplier runs, or they will not
     * accept a canvas entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CanvasBlockEntity>> CANVAS =
            BLOCK_ENTITIES.register("canvas",
                    () -> BlockEntityType.Builder.of(CanvasBlockEntity::new,
                            ModBlocks.CANVAS_SHAPES.stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null));

    /**
     * Must be given the mod event bus during mod construction; without this call none of the
     * holders above are ever filled, and any get() on them, including in block entity
     * constructors, has no value to return.
     */
    public static void register(IEventBus modEventBus) {
        // Attaches the deferred register to the bus so its suppliers run when the block entity
        // type registry is built.
        BLOCK_ENTITIES.register(modEventBus);
    }
}
