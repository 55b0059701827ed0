/*
 * Registers the mod's world generation features in one deferred feature register under the
 * berksheepmod namespace, each under the fixed name that configured features in data refer to.
 * Each supplier builds its feature with the codec of that feature's configuration type, so the
 * codec decides the JSON a configured feature must supply; features built with
 * NoneFeatureConfiguration's codec take no settings. The suppliers only run once register has
 * attached FEATURES to the mod bus and the registry event fires, so the holders must not be
 * resolved before then.
 */
package net.lorrotix.berksheeplesson.worldgen;

import net.lorrotix.berksheeplesson.worldgen.biomes.CalderaFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.CaveStoneFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.GlacierCaveFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.HotSpringTerraceFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.IslandGroundFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.ScauldronBlowholeFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.ScauldronPoolFeature;
import net.lorrotix.berksheeplesson.worldgen.biomes.SteamVentFeature;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Berksheep Mod custom features. */
public final class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "berksheepmod");

    /**
     * The generic type ties this holder to TrackPatchFeature.Config, so any configured feature of
     * type track_patch must supply that config.
     */
    public static final DeferredHolder<Feature<?>, Feature<TrackPatchFeature.Config>> TRACK_PATCH =
            FEATURES.register("track_patch", () -> new TrackPatchFeature(TrackPatchFeature.Config.CODEC));

    /**
     * Configured through SeaStackFeature.Config, whose codec sets the fields data files give for
     * sea_stack.
     */
    public static final DeferredHolder<Feature<?>, Feature<SeaStackFeature.Config>> SEA_STACK =
            FEATURES.register("sea_stack", () -> new SeaStackFeature(SeaStackFeature.Config.CODEC));

    /**
     * Whirlpool vent and storm cannon are two nested types of WildWeatherBlockFeature registered
     * as separate features, neither taking any settings.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> WHIRLPOOL_VENT =
            FEATURES.register("whirlpool_vent",
                    () -> new WildWeatherBlockFeature.Vent(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> STORM_CANNON =
            FEATURES.register("storm_cannon",
                    () -> new WildWeatherBlockFeature.Cannon(NoneFeatureConfiguration.CODEC));

    /**
     * Takes no config, so all of the algae ring's shape comes from AlgaeRingFeature itself.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ALGAE_RING =
            FEATURES.register("algae_ring", () -> new AlgaeRingFeature(NoneFeatureConfiguration.CODEC));

    /** Ring of air track hanging in open air (see {@link MistRingFeature}). */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MIST_RING =
            FEATURES.register("mist_ring", () -> new MistRingFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The next four features each carry their own Config record, decoded by that record's CODEC
     * from the configured feature.
     */
    public static final DeferredHolder<Feature<?>, Feature<SeaGatesFeature.Config>> SEA_GATES =
            FEATURES.register("sea_gates", () -> new SeaGatesFeature(SeaGatesFeature.Config.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<MistCloudFeature.Config>> MIST_CLOUD =
            FEATURES.register("mist_cloud", () -> new MistCloudFeature(MistCloudFeature.Config.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<IceSheetFeature.Config>> ICE_SHEET =
            FEATURES.register("ice_sheet", () -> new IceSheetFeature(IceSheetFeature.Config.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<HelheimWallFeature.Config>> HELHEIM_WALL =
            FEATURES.register("helheim_wall", () -> new HelheimWallFeature(HelheimWallFeature.Config.CODEC));

    /** Swaps vanilla kelp and seagrass for configured blocks in tagged biomes. */
    public static final DeferredHolder<Feature<?>, Feature<PlantSwapFeature.Config>> PLANT_SWAP =
            FEATURES.register("plant_swap", () -> new PlantSwapFeature(PlantSwapFeature.Config.CODEC));

    /**
     * Unlike PLANT_SWAP, this takes no config, so nothing about it can be set from data files.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ISLAND_PLANT_SWAP =
            FEATURES.register("island_plant_swap",
                    () -> new IslandPlantSwapFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Registered as sea_pickles but built from the nested Pickle type, with its own PickleConfig
     * codec.
     */
    public static final DeferredHolder<Feature<?>, Feature<SeaPlantFeatures.PickleConfig>> SEA_PICKLES =
            FEATURES.register("sea_pickles", () -> new SeaPlantFeatures.Pickle(SeaPlantFeatures.PickleConfig.CODEC));

    /**
     * Ice coral reef takes no settings.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ICE_CORAL_REEF =
            FEATURES.register("ice_coral_reef", () -> new IceCoralReefFeature(NoneFeatureConfiguration.CODEC));

    /** See {@link SeaPlantFeatures.Seagrass}. */
    public static final DeferredHolder<Feature<?>, Feature<SeaPlantFeatures.SeagrassConfig>> SEA_SEAGRASS =
            FEATURES.register("sea_seagrass", () -> new SeaPlantFeatures.Seagrass(SeaPlantFeatures.SeagrassConfig.CODEC));

    /** See {@link SeaPlantFeatures.Kelp}. */
    public static final DeferredHolder<Feature<?>, Feature<SeaPlantFeatures.KelpConfig>> SEA_KELP =
            FEATURES.register("sea_kelp", () -> new SeaPlantFeatures.Kelp(SeaPlantFeatures.KelpConfig.CODEC));

    /** See {@link SeaFloraFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<SeaFloraFeature.Config>> SEA_FLORA =
            FEATURES.register("sea_flora", () -> new SeaFloraFeature(SeaFloraFeature.Config.CODEC));

    /** See {@link CalderaFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> CALDERA =
            FEATURES.register("caldera", () -> new CalderaFeature(NoneFeatureConfiguration.CODEC));

    /** See {@link GlacierCaveFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> GLACIER_CAVES =
            FEATURES.register("glacier_caves", () -> new GlacierCaveFeature(NoneFeatureConfiguration.CODEC));

    /** See {@link IslandGroundFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<IslandGroundFeature.Config>> ISLAND_GROUND =
            FEATURES.register("island_ground", () -> new IslandGroundFeature(IslandGroundFeature.Config.CODEC));

    /** See {@link CaveStoneFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<CaveStoneFeature.Config>> CAVE_STONE =
            FEATURES.register("cave_stone", () -> new CaveStoneFeature(CaveStoneFeature.Config.CODEC));

    /** See {@link ScauldronPoolFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<ScauldronPoolFeature.Config>> SCAULDRON_POOL =
            FEATURES.register("scauldron_pool", () -> new ScauldronPoolFeature(ScauldronPoolFeature.Config.CODEC));

    /** Shares SCAULDRON_POOL's config (see {@link ScauldronBlowholeFeature}). */
    public static final DeferredHolder<Feature<?>, Feature<ScauldronPoolFeature.Config>> SCAULDRON_BLOWHOLE =
            FEATURES.register("scauldron_blowhole",
                    () -> new ScauldronBlowholeFeature(ScauldronPoolFeature.Config.CODEC));

    /** See {@link HotSpringTerraceFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> HOT_SPRING_TERRACES =
            FEATURES.register("hot_spring_terraces",
                    () -> new HotSpringTerraceFeature(NoneFeatureConfiguration.CODEC));

    /** See {@link SteamVentFeature}. */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> STEAM_VENTS =
            FEATURES.register("steam_vents",
                    () -> new SteamVentFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Holds only static registry entries and is never instantiated.
     */
    private ModFeatures() {}

    /**
     * Attaches FEATURES to the mod bus; every holder above stays unbound until the registry event
     * that this enables has run.
     */
    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
