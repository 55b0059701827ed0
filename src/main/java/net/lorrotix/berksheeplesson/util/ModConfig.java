/*
 * Builds one NeoForge config spec in a static initializer and keeps a handle to every setting in a
 * static field. The settings sit in nested sections: races, tension, spawning (with one subsection
 * for each kind of sheep), weather, worldgen, eruptions and catching. Other code reads them
 * through the static accessors, and each accessor goes through read. read returns the loaded value
 * once SPEC reports it has loaded, and the built-in default until then, so an early caller gets
 * the default setting rather than an empty one. Two helpers do more than look a value up: rolls
 * turns a fractional multiplier into a random whole count, and eruptionWait turns the minute
 * bounds into a wait in ticks.
 */
package net.lorrotix.berksheeplesson.util;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the mod: a {@link ModConfigSpec} with sections for races, tension,
 * spawning, weather, worldgen, eruptions and catching.
 *
 * Accessors read the LOADED values or the spec DEFAULT, so a read before the
 * config has loaded still gives the designed behaviour.
 */
public final class ModConfig {

    /**
     * The finished spec. It is assigned last in the static block, once every define call and every
     * push/pop pair has run. read consults its isLoaded flag on every accessor call.
     */
    public static final ModConfigSpec SPEC;

    /** Do a racer's or watcher's tames fight the outcast? Off by default. */
    public static final ModConfigSpec.BooleanValue TAMES_AGGRO_OUTCASTS;

    static {
        // The builder keeps a stack of section names. Each push opens a section nested inside the
        // current one and each pop closes the innermost. Every push needs a matching pop before
        // build, or later keys end up inside the wrong section.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Races").push("races");
        // Keys are named relative to the sections pushed at the moment, so this one's full path in
        // the file is races.tamesAggroOutcasts.
        TAMES_AGGRO_OUTCASTS = builder.comment(
                "Whether a racer's or watcher's tamed animal will attack an outcast of its",
                "own accord. Off by default: a pet in the crowd that picks its own fights",
                "turns a race into a brawl. Tames never attack anyone AT the race either",
                "way -- that part is not optional.")
            .define("tamesAggroOutcasts", false);
        builder.pop();

        // Both tension multipliers accept 0.1 to 5.0. The lower bound excludes zero, so a notch
        // cannot be configured to throw nothing at all.
        builder.comment(
                "Tension -- how hard things are thrown.",
                "Both are multipliers on how high each tension notch sends a throw. The notches",
                "themselves do not change (the bar still reads 10 to 60); each one just throws",
                "further or shorter. 1.0 is the mod as designed, 2.0 twice as high, 0.5 half."
            ).push("tension");
        HAND_THROW_STRENGTH = builder.comment(
                    "Throwing a carried animal by hand, or from a mount you are riding.")
            .defineInRange("throwStrength", 1.0, 0.1, 5.0);
        LAUNCHER_STRENGTH = builder.comment(
                    "The sheep launcher. Its trajectory preview and the artillery sight follow it.")
            .defineInRange("launcherStrength", 1.0, 0.1, 5.0);
        builder.pop();

        // This section holds two subsections of its own. It stays open until the second of the two
        // pops further down.
        builder.comment(
                "Where Berkian sheep spawn in the wild.",
                "Biome spawn lists are built when the server starts, so a change here needs a restart.",
                "A biome entry is a biome id (minecraft:plains), a biome tag (#minecraft:is_forest),",
                "or every biome from one mod (biomesoplenty:*). A line that is none of those is skipped",
                "and named in the log.").push("spawning");
        // Keys defined here read spawning.berkian_sheep.<key>, for example
        // spawning.berkian_sheep.spawnWeight.
        builder.comment("The ordinary Berkian sheep.").push("berkian_sheep");
        SHEEP_FOLLOW_VANILLA = builder.comment(
                    "Spawn beside vanilla sheep in every biome that has them -- including biomes",
                    "from other mods that give sheep a spawn. Vanilla sheep keep spawning too.")
            .define("followVanillaSheep", true);
        // The range starts at -1 rather than 0 so that the -1 sentinel described in the comment is
        // accepted. 0 then means off and 1 to 1000 are literal weights.
        SHEEP_WEIGHT = builder.comment(
                    "Spawn weight. -1 is half of vanilla sheep's weight in each biome (6 in most),",
                    "so Berkian sheep are half as common as vanilla sheep. 0 turns wild Berkian sheep",
                    "off. For scale, vanilla cows are 8, pigs 10, sheep 12.")
            .defineInRange("spawnWeight", -1, -1, 1000);
        // Both group bounds share the range -1 to 32 and are checked separately. Nothing in this
        // file requires minGroupSize to be at most maxGroupSize.
        SHEEP_MIN_GROUP = builder.comment("Smallest group that spawns together. -1 copies vanilla sheep (4).")
            .defineInRange("minGroupSize", -1, -1, 32);
        SHEEP_MAX_GROUP = builder.comment("Largest group that spawns together. -1 copies vanilla sheep (4).")
            .defineInRange("maxGroupSize", -1, -1, 32);
        // The validator accepts any String entry. An empty list is valid and is the default here,
        // so by default only followVanillaSheep decides the biomes. Entries stay raw strings and
        // are not parsed in this file.
        SHEEP_BIOMES = builder.comment(
                    "Extra biomes to spawn in, whether or not vanilla sheep live there.",
                    "These use spawnWeight, or 6 if it is -1. With followVanillaSheep off, these",
                    "are the ONLY biomes they spawn in.")
            .defineListAllowEmpty("biomes", List.of(), entry -> entry instanceof String);
        SHEEP_EXCLUDED_BIOMES = builder.comment("Biomes they never spawn in, whatever the settings above say.")
            .defineListAllowEmpty("excludedBiomes", List.of(), entry -> entry instanceof String);
        builder.pop();

        builder.comment("The natural black sheep: rare, alone, among spruce.").push("natural_black_sheep");
        // Its key names match the ordinary sheep's keys but sit in a different subsection, so
        // spawning.natural_black_sheep.spawnWeight and spawning.berkian_sheep.spawnWeight stay
        // separate. Unlike the ordinary weight, this range starts at 0 and has no -1 sentinel.
        BLACK_WEIGHT = builder.comment(
                    "Spawn weight. 1 is about one Berkian sheep in twenty-five where both spawn",
                    "(at the default ordinary weight). 0 turns them off in the wild.")
            .defineInRange("spawnWeight", 1, 0, 1000);
        // Unlike the ordinary sheep's list, this one defaults to a single biome tag entry. A user
        // who empties it leaves no biomes for the black sheep.
        BLACK_BIOMES = builder.comment("Biomes they spawn in.")
            .defineListAllowEmpty("biomes", List.of("#minecraft:is_taiga"), entry -> entry instanceof String);
        BLACK_EXCLUDED_BIOMES = builder.comment("Biomes they never spawn in, even when a tag above includes them.")
            .defineListAllowEmpty("excludedBiomes", List.of(), entry -> entry instanceof String);
        BLACK_ONLY_AT_NIGHT = builder.comment("Only spawn while it is night.")
            .define("onlyAtNight", true);
        // The first pop closes natural_black_sheep.
        builder.pop();
        // The second pop closes spawning, which brings the builder back to the top level before
        // the weather section opens.
        builder.pop();

        builder.comment(
                "Wind, waves and storms (see the weather package).",
                "The server's copy of this file is sent to every player, so their rain, gauge and",
                "spray agree with what the server pushes.").push("weather");
        // A plain boolean switch. How it overrides the other weather settings is decided by the
        // code that reads weatherEnabled(), not here.
        WEATHER_ENABLED = builder.comment(
                    "The master switch (1.78). Off turns ALL of the mod's weather off everywhere, whatever the",
                    "settings below say: wind, waves, storms, rogue waves, whirlpools (wild, summoned and from",
                    "whirlpool generators), Thunderdrum Cannon blasts, the gauge and the sea spray.",
                    "Eruptions are not weather; they have their own switch under [eruptions].")
            .define("enabled", true);
        // Entries are dimension ids kept as strings. The default holds one id. The list may be
        // empty, and the comment defines an empty list as weather off.
        WEATHER_DIMENSIONS = builder.comment(
                    "Dimensions with wind, waves and storms. Empty turns it all off.",
                    "Only the Berkian dimension by default (1.62); add minecraft:overworld for the main world.",
                    "(Called 'dimensions' in 1.61, which also had the overworld; renamed so old files reset.)")
            .defineListAllowEmpty("weatherDimensions", List.of("berksheepmod:new_dimension"),
                    entry -> entry instanceof String);
        // The range here reaches down to 0.0, while the tension multipliers stop at 0.1, so wind
        // can be set to push nothing.
        WIND_STRENGTH = builder.comment(
                    "How hard the wind pushes things: arrows, thrown animals, launcher rounds, boats,",
                    "gliders and flying mounts. 0 leaves the wind as scenery only (gauge, rain, vanes).")
            .defineInRange("windStrength", 1.0, 0.0, 5.0);
        WAVE_STRENGTH = builder.comment(
                    "How hard waves shove and lift boats, swimmers and floating items.")
            .defineInRange("waveStrength", 1.0, 0.0, 5.0);
        // The value is per hour and per dimension and may be fractional, anywhere from 0.0 to
        // 60.0.
        STORMS_PER_HOUR = builder.comment(
                    "How many moving storms gather in an hour of play over an ordinary sea, per dimension.",
                    "Each sea scales this: the algae sea a quarter, Helheim's Gate a half, the Stormy Sea",
                    "double, the frozen seas five times (they storm most of the time). Biome tags",
                    "berksheepmod:storms/{calm,icy,helheim,stormy} pick a sea's kind.",
                    "0 turns them off; /berk weather storm still makes one.")
            .defineInRange("stormsPerHour", 4.0, 0.0, 60.0);
        CAPSIZING = builder.comment(
                    "Heavy and raging seas, and rogue waves, can tip riders out of a boat.")
            .define("capsizing", true);
        WRECKING = builder.comment(
                    "Rogue waves (storms of 28 knots and up) can smash a boat; it drops as an item.")
            .define("wrecking", true);
        // This boolean sits beside the numeric whirlpool settings below. whirlpoolStrength,
        // wildWhirlpools and whirlpoolMaxRadius each have their own key and accessor.
        WHIRLPOOLS = builder.comment(
                "Whirlpools come and go in the deep seas, dragging boats and swimmers round and in;",
                "at the centre a boat's riders are thrown out and the boat can go under.")
            .define("whirlpools", true);
        WHIRLPOOL_STRENGTH = builder.comment(
                    "How hard whirlpools pull, as a multiplier (1.109): carrying boats, swimmers and floating items round,",
                    "in and down. 1.0 as designed, 2.0 twice as hard, 0.5 half. 0 leaves them as scenery that pulls nothing",
                    "and never throws anyone out of a boat. Applies to wild, summoned and generator whirlpools alike.")
            .defineInRange("whirlpoolStrength", 1.0, 0.0, 3.0);
        // Capped at 2.0, a lower cap than the 3.0 of whirlpoolStrength.
        WILD_WHIRLPOOLS = builder.comment(
                    "How many wild whirlpools the deep seas have, as a multiplier (1.111): 1.0 is a spot in about one 320-block",
                    "square in three (1.122; never two within 200 blocks), 2.0 twice that, 0 none (generators and /berk still make them).")
            .defineInRange("wildWhirlpools", 1.0, 0.0, 2.0);
        // An IntValue in blocks rather than a multiplier. The range 9 to 32 keeps the largest
        // radius at or above the smallest radius the comment names.
        WHIRLPOOL_MAX_RADIUS = builder.comment(
                    "The biggest a wild whirlpool can be, in blocks of radius (1.111). They range from 9 up to this; 15 as designed.")
            .defineInRange("whirlpoolMaxRadius", 15, 9, 32);
        STORM_LENGTH = builder.comment(
                    "How long storms last, as a multiplier (1.111): 1.0 is five to twelve minutes, 2.0 ten to twenty-four.")
            .defineInRange("stormLength", 1.0, 0.25, 4.0);
        // The default sits at the top of the 6 to 80 range, so lowering it is the only change this
        // key allows.
        STORM_MAX_KNOTS = builder.comment(
                    "The strongest a storm that gathers by itself can blow, in knots (1.111). 80 allows hurricanes; 55 stops",
                    "at tempests, 40 at storms, 27 at gales. /berk weather storm can still make any strength.")
            .defineInRange("stormMaxKnots", 80.0, 6.0, 80.0);
        // Capped at 2.0. By the comment's own numbers, any value from 1.34 upward behaves the
        // same.
        ROGUE_WAVES = builder.comment(
                "How often rogue waves run through storms of 28 knots and up, as a multiplier (1.111): 1.0 is three",
                "passes in four, 0 none, 1.34 or more every pass.")
            .defineInRange("rogueWaves", 1.0, 0.0, 2.0);
        CAPSIZE_CHANCE = builder.comment(
                    "The chance heavy and raging seas tip riders out of a boat on a crest, as a multiplier (1.111). 0 never,",
                    "2.0 twice as often. capsizing = false still turns it off.")
            .defineInRange("capsizeChance", 1.0, 0.0, 3.0);
        // defineEnum stores the constant's name in the file. Only the three GlowTides constants
        // are valid, and the default is SPRING_TIDES.
        GLOWING_TIDES = builder.comment(
                    "Which nights the sea glows (1.111): SPRING_TIDES (full and new moon, as designed), EVERY_NIGHT, or OFF.")
            .defineEnum("glowingTides", GlowTides.SPRING_TIDES);
        USE_LIVING_WIND = builder.comment(
                    "With the Living Wind mod installed, take the everyday wind from it instead of this mod's own biome",
                    "wind (1.109), so wind vanes, rain, spray, waves and what the wind pushes agree with Living Wind's",
                    "particles and sounds. This mod's storms, whirlpools and rogue waves still come and go on top.",
                    "Leave Living Wind's own Entity Wind off (its default): this mod already pushes things.")
            .define("useLivingWind", true);
        // 0.0 is in range, so the external wind can be scaled to nothing. The upper bound is 3.0.
        LIVING_WIND_SCALE = builder.comment(
                    "How strong Living Wind's wind is here, as a multiplier on its strength. 1.0 maps its clear-weather",
                    "breezes to about 1 to 9 knots and its thunderstorms to about 13 to 30, gusts included.")
            .defineInRange("livingWindScale", 1.0, 0.0, 3.0);

        // Off by default, unlike most weather switches in this section.
        LAND_STORMS = builder.comment(
                    "Storms reach over land in the dimensions above, not only over the sea (1.64).",
                    "Off: a storm drifting onto an island dies down at the shore -- no storm wind, rain or",
                    "lightning there. Caves and anywhere under a roof are always sheltered either way.")
            .define("landStorms", false);
        OVERWORLD_STORMS = builder.comment(
                    "Wind and storms in the dimensions listed below as well, over land and sea alike (1.64).",
                    "Waves only rise on ocean water. Caves and indoors stay sheltered.")
            .define("overworldStorms", false);
        // The default list names the overworld. These ids only matter while overworldStorms is on,
        // as the comment says.
        OVERWORLD_STORM_DIMENSIONS = builder.comment("The dimensions overworldStorms turns weather on in.")
            .defineListAllowEmpty("overworldStormDimensions", List.of("minecraft:overworld"),
                    entry -> entry instanceof String);
        builder.pop();

        // Pushed without a comment, so this section gets no header text in the generated file,
        // unlike races, tension, spawning and weather.
        builder.push("worldgen");
        GENERATE_MIST_CLOUDS = builder.comment(
                    "Mist drifts and storm clouds in newly generated chunks. Chunks already generated keep theirs.",
                    "Sets the game rule generateMistClouds when the world loads, if this has changed since the last load.",
                    "/gamerule generateMistClouds true|false changes it in game; whichever was changed last holds.")
            .define("generateMistClouds", true);
        // Amount multipliers here run from 0.0 to 4.0. The rolls helper below can turn a
        // fractional multiplier like this into a whole count.
        MIST_CLOUD_AMOUNT = builder.comment(
                    "How many mist drifts (the white sky mist) generate, as a multiplier (1.108). 1.0 is the mod as",
                    "designed, 0.5 half as many, 2.0 twice as many (the extra ones float at other heights over the",
                    "same chunk). 0 is none. New chunks only. generateMistClouds false still turns ALL clouds off.")
            .defineInRange("mistCloudAmount", 1.0, 0.0, 4.0);
        STORM_CLOUD_AMOUNT = builder.comment(
                    "The same for storm clouds (the dark ones, and the rare towering super clouds).")
            .defineInRange("stormCloudAmount", 1.0, 0.0, 4.0);
        // The range 0.5 to 2.0 means clouds can be neither switched off nor shrunk below half
        // through this key. The amount keys do the switching off.
        CLOUD_SIZE = builder.comment(
                    "How long and wide every mist drift and storm cloud is, as a multiplier. 0.5 to 2.0;",
                    "clouds are capped at 36 blocks end to end whatever this says.")
            .defineInRange("cloudSize", 1.0, 0.5, 2.0);
        ALGAE_AMOUNT = builder.comment(
                    "How many floating algae trails generate on the seas (the algae and the frozen algae), as a multiplier",
                    "(1.108; trails since 1.120). 0 is none, 2.0 twice as many. Algae rings (the whirlpool gates) are not",
                    "affected: they are the way between dimensions.")
            .defineInRange("algaeAmount", 1.0, 0.0, 4.0);
        // Per the comment, length scales by the value and width by its square root. At 2.25 a
        // trail would be 2.25 times as long and 1.5 times as wide.
        ALGAE_SIZE = builder.comment(
                    "How big one algae trail is, as a multiplier: its length times this, its width by the square root.",
                    "A trail never runs further than about 45 blocks from end to end (the area one chunk may write).")
            .defineInRange("algaeSize", 1.0, 0.25, 3.0);
        MOSS_MAT_AMOUNT = builder.comment(
                "How many floating moss mats generate, as a multiplier. 0 is none.")
            .defineInRange("mossMatAmount", 1.0, 0.0, 4.0);
        MOSS_MAT_SIZE = builder.comment(
                "How many blocks one moss mat has, as a multiplier.")
            .defineInRange("mossMatSize", 1.0, 0.25, 3.0);
        SCATTERED_SCALES_AMOUNT = builder.comment(
                "How many scatters of dragon scales generate under trees, as a multiplier. 0 is none.")
            .defineInRange("scatteredScalesAmount", 1.0, 0.0, 4.0);
        SEA_GATE_FREQUENCY = builder.comment(
                    "How often algae rings (the whirlpool gates between the overworld and the Berkian dimension) generate",
                    "on the seas, as a multiplier (1.109). 1.0 is as designed (one sea chunk in 700), 2.0 twice as often, 0 never.",
                    "New chunks only. A whirlpool that needs a ring on the far side still makes one.")
            .defineInRange("seaGateFrequency", 1.0, 0.0, 20.0);
        AIR_GATE_FREQUENCY = builder.comment(
                    "The same for mist hoops (the gates in the sky): one sea chunk in 900 overworld, one in 60 in the",
                    "Berkian dimension, times this.")
            .defineInRange("airGateFrequency", 1.0, 0.0, 20.0);
        SEA_STACK_AMOUNT = builder.comment(
                    "How many sea stacks (the rock spires) rise from the Berkian seas, as a multiplier (1.111). 0 none, 2.0 about",
                    "twice as many. New chunks only.")
            .defineInRange("seaStackAmount", 1.0, 0.0, 2.0);
        // The narrow range 0.5 to 1.5 bounds the tallest stacks the comment describes.
        SEA_STACK_HEIGHT = builder.comment(
                    "How tall sea stacks grow, as a multiplier (1.111): 1.0 is 4 to 76 blocks above the sea (towers 80 to 130),",
                    "1.5 up to about 195.")
            .defineInRange("seaStackHeight", 1.0, 0.5, 1.5);
        // Capped at 1.0: it is a share of the designed arches, so it can only reduce them.
        SEA_ARCH_AMOUNT = builder.comment(
                    "How many rock arches generate, both the small ones among the stacks and the large sea arches, as a share",
                    "(1.111): 1.0 as designed, 0.5 half, 0 none.")
            .defineInRange("seaArchAmount", 1.0, 0.0, 1.0);
        SEA_WALL_AMOUNT = builder.comment(
                    "How many sea walls (long winding ridges of stack rock) generate in the Berkian seas, as a multiplier",
                    "and along the Stormy Sea's edge (2026-11-23): 1.0 as designed, 0 none, 1.4 or more every possible one",
                    "(about a third more than 1.0). New chunks only.")
            .defineInRange("seaWallAmount", 1.0, 0.0, 2.0);
        // The same split as algaeSize. At 2.0 the length and height double and the width grows by
        // about 1.41.
        SEA_WALL_SIZE = builder.comment(
                    "How big sea walls are (2026-11-23): their length and height times this, their width by its square root.",
                    "1.0 is 50 to 130 blocks long, 0.5 half that, 2.0 up to about 260.")
            .defineInRange("seaWallSize", 1.0, 0.5, 2.0);
        // An integer block offset in -64 to 64, not a multiplier. Its accessor returns int.
        CLOUD_HEIGHT_OFFSET = builder.comment(
                    "Raise (or, below 0, lower) every mist drift and storm cloud by this many blocks (1.111), to keep them",
                    "clear of builds or flight paths.")
            .defineInRange("cloudHeightOffset", 0, -64, 64);
        SUPER_STORM_CLOUDS = builder.comment(
                    "How often a storm cloud is a towering super cloud, as a multiplier (1.111): 1.0 is one in 25, 0 none.")
            .defineInRange("superStormClouds", 1.0, 0.0, 5.0);
        builder.pop();

        // A top-level section parallel to weather, so weatherEnabled does not cover it.
        builder.push("eruptions");
        ERUPTIONS = builder.comment(
                    "Vents in the Helheim Caldera and the Scauldron Cliffs wake up now and then near a player (1.69):",
                    "ten seconds of rumbling and smoke, then fire and boulders in the caldera, or boiling steam and",
                    "every blowhole round about in the cliffs. /berk eruption here starts one anyway.")
            .define("eruptions", true);
        // The two minute bounds are each checked against 1 to 240 on their own, so a file may hold
        // minMinutes above maxMinutes. eruptionWait raises the upper bound to the lower one in
        // that case.
        ERUPTION_MIN_MINUTES = builder.comment(
                    "The shortest wait, in minutes, between eruptions near one player.")
            .defineInRange("minMinutes", 10, 1, 240);
        ERUPTION_MAX_MINUTES = builder.comment(
                    "The longest wait, in minutes.")
            .defineInRange("maxMinutes", 20, 1, 240);
        // Defaults to true, so the caldera aftermath happens unless it is turned off.
        ERUPTION_AFTERMATH = builder.comment(
                    "A caldera eruption leaves ashstone and magma on the natural ground round the vent.",
                    "It never breaks or burns anything else: the fire and the boulders hurt only what they hit.")
            .define("aftermath", true);
        builder.pop();

        builder.push("catching");
        // The file key armFumbleChance differs from the field name. Its range 0.0 to 1.0 makes it
        // a probability.
        CATCH_FUMBLE_CHANCE = builder.comment(
                    "Mid-air catches from dragonback (1.69): the chance a catch into the rider's arms is fumbled,",
                    "when the dragon's own carry spot is taken. Each piece of Berkian Strength takes a fifth of it off.",
                    "A catch onto the saddle never fumbles.")
            .defineInRange("armFumbleChance", 0.3, 0.0, 1.0);
        builder.pop();

        // Runs after the last pop. All defineX calls must come before this line, and their
        // returned handles are what the accessors read.
        SPEC = builder.build();
    }

    /** Tension. Multipliers on the throw of each tension notch, never on the notches themselves. */
    public static final ModConfigSpec.DoubleValue HAND_THROW_STRENGTH;
    /**
     * Like every field declared below the static block, this blank final is assigned in that block
     * by simple name, which Java permits before the declaration. Each must be assigned exactly
     * once there, or the class will not compile.
     */
    public static final ModConfigSpec.DoubleValue LAUNCHER_STRENGTH;

    /** Berkian sheep, natural spawn. */
    public static final ModConfigSpec.BooleanValue SHEEP_FOLLOW_VANILLA;
    /**
     * An IntValue that can hold the -1 sentinel, so sheepWeight() may return -1 as well as 0 to
     * 1000.
     */
    public static final ModConfigSpec.IntValue SHEEP_WEIGHT;
    public static final ModConfigSpec.IntValue SHEEP_MIN_GROUP;
    public static final ModConfigSpec.IntValue SHEEP_MAX_GROUP;
    /**
     * The wildcard list type matches what defineListAllowEmpty returns. Callers get a read-only
     * view in generic terms: they can read Strings but cannot add to the list through this type.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SHEEP_BIOMES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SHEEP_EXCLUDED_BIOMES;

    /** Natural black sheep. */
    public static final ModConfigSpec.IntValue BLACK_WEIGHT;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACK_BIOMES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACK_EXCLUDED_BIOMES;
    public static final ModConfigSpec.BooleanValue BLACK_ONLY_AT_NIGHT;

    /** Worldgen: whether mist drifts and storm clouds generate in new chunks. */
    public static final ModConfigSpec.BooleanValue GENERATE_MIST_CLOUDS;

    /** How much of each thing generates: a multiplier, 0 is none. New chunks only. */
    public static final ModConfigSpec.DoubleValue MIST_CLOUD_AMOUNT;
    public static final ModConfigSpec.DoubleValue STORM_CLOUD_AMOUNT;
    public static final ModConfigSpec.DoubleValue CLOUD_SIZE;
    /** Floating algae trails and moss mats: amounts and sizes, as multipliers. */
    public static final ModConfigSpec.DoubleValue ALGAE_AMOUNT;
    public static final ModConfigSpec.DoubleValue ALGAE_SIZE;
    public static final ModConfigSpec.DoubleValue MOSS_MAT_AMOUNT;
    public static final ModConfigSpec.DoubleValue MOSS_MAT_SIZE;
    /** Scattered dragon scales, under the trees. */
    public static final ModConfigSpec.DoubleValue SCATTERED_SCALES_AMOUNT;
    /** Sea stack generation, a multiplier; 0 none. New chunks only. */
    public static final ModConfigSpec.DoubleValue SEA_STACK_AMOUNT;
    /** Sea stack height, a multiplier. */
    public static final ModConfigSpec.DoubleValue SEA_STACK_HEIGHT;
    /** Arch generation; small arches among the stacks and large sea arches, as a share. */
    public static final ModConfigSpec.DoubleValue SEA_ARCH_AMOUNT;
    /** Sea wall generation in the Berkian seas, a multiplier; 0 none, 1.4 or more every possible one. New chunks only. */
    public static final ModConfigSpec.DoubleValue SEA_WALL_AMOUNT;
    /** Sea wall size (length and height scale, width by its square root); 1.0 as designed. */
    public static final ModConfigSpec.DoubleValue SEA_WALL_SIZE;
    /** Blocks every mist drift and storm cloud is raised by; below 0 lowers. */
    public static final ModConfigSpec.IntValue CLOUD_HEIGHT_OFFSET;
    /** How often a storm cloud is a towering super cloud, a multiplier; 1.0 as designed, 0 none. */
    public static final ModConfigSpec.DoubleValue SUPER_STORM_CLOUDS;

    /** How often the gates generate: algae rings on the seas, mist hoops in the sky. */
    public static final ModConfigSpec.DoubleValue SEA_GATE_FREQUENCY;
    public static final ModConfigSpec.DoubleValue AIR_GATE_FREQUENCY;

    /**
     * The weather fields from here down carry no Javadoc of their own. Their meaning and ranges
     * are in the builder comments in the static block.
     */
    public static final ModConfigSpec.DoubleValue WIND_STRENGTH;
    public static final ModConfigSpec.DoubleValue WAVE_STRENGTH;
    public static final ModConfigSpec.DoubleValue STORMS_PER_HOUR;
    public static final ModConfigSpec.BooleanValue CAPSIZING;
    public static final ModConfigSpec.BooleanValue WRECKING;
    public static final ModConfigSpec.BooleanValue WHIRLPOOLS;
    /** How hard whirlpools pull, a multiplier; 1.0 as designed, 0 pulls nothing. */
    public static final ModConfigSpec.DoubleValue WHIRLPOOL_STRENGTH;

    /** Storms, rogue waves, wild whirlpools and capsizing. */
    public static final ModConfigSpec.DoubleValue STORM_LENGTH;
    public static final ModConfigSpec.DoubleValue STORM_MAX_KNOTS;
    public static final ModConfigSpec.DoubleValue ROGUE_WAVES;
    public static final ModConfigSpec.DoubleValue WILD_WHIRLPOOLS;
    /**
     * Read as an int, unlike the surrounding multipliers.
     */
    public static final ModConfigSpec.IntValue WHIRLPOOL_MAX_RADIUS;
    public static final ModConfigSpec.DoubleValue CAPSIZE_CHANCE;

    /** When the sea glows; spring tides (full and new moon) is as designed. */
    public enum GlowTides {
        /** The sea never glows. */
        OFF,
        /** As designed: only at full and new moon. */
        SPRING_TIDES,
        /** Every night, whatever the moon. */
        EVERY_NIGHT
    }

    /**
     * Holds a GlowTides constant. glowingTides() returns it unboxed from the generic read.
     */
    public static final ModConfigSpec.EnumValue<GlowTides> GLOWING_TIDES;

    /** Wind from the Living Wind mod when it is installed; off (or uninstalled) keeps the mod's own wind. */
    public static final ModConfigSpec.BooleanValue USE_LIVING_WIND;

    /** A multiplier on Living Wind's strength; 1.0 maps clear-weather breezes to about 1 to 9 knots. */
    public static final ModConfigSpec.DoubleValue LIVING_WIND_SCALE;

    /**
     * The master switch for the weather section, returned as a plain boolean by weatherEnabled().
     */
    public static final ModConfigSpec.BooleanValue WEATHER_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WEATHER_DIMENSIONS;
    public static final ModConfigSpec.BooleanValue LAND_STORMS;
    public static final ModConfigSpec.BooleanValue OVERWORLD_STORMS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> OVERWORLD_STORM_DIMENSIONS;
    public static final ModConfigSpec.BooleanValue ERUPTIONS;
    public static final ModConfigSpec.IntValue ERUPTION_MIN_MINUTES;
    public static final ModConfigSpec.IntValue ERUPTION_MAX_MINUTES;
    public static final ModConfigSpec.BooleanValue ERUPTION_AFTERMATH;
    /**
     * A probability in 0.0 to 1.0, read by catchFumbleChance().
     */
    public static final ModConfigSpec.DoubleValue CATCH_FUMBLE_CHANCE;

    // Accessors -- read the LOADED values, falling back to the spec default so a
    // caller before load still gets the designed behaviour (not a zero config).

    public static boolean generateMistClouds() {
        // Every simple accessor below has this shape. It delegates to the one-argument read, so
        // before load it returns the builder default given in the static block, for example true
        // here.
        return read(GENERATE_MIST_CLOUDS);
    }

    public static double mistCloudAmount() {
        return read(MIST_CLOUD_AMOUNT);
    }

    public static double stormCloudAmount() {
        return read(STORM_CLOUD_AMOUNT);
    }

    public static double cloudSize() {
        return read(CLOUD_SIZE);
    }

    public static double algaeAmount() {
        return read(ALGAE_AMOUNT);
    }

    public static double algaeSize() {
        return read(ALGAE_SIZE);
    }

    public static double mossMatAmount() {
        return read(MOSS_MAT_AMOUNT);
    }

    public static double mossMatSize() {
        return read(MOSS_MAT_SIZE);
    }

    public static double seaStackAmount() {
        return read(SEA_STACK_AMOUNT);
    }

    public static double seaStackHeight() {
        return read(SEA_STACK_HEIGHT);
    }

    public static double seaArchAmount() {
        return read(SEA_ARCH_AMOUNT);
    }

    public static double seaWallAmount() {
        return read(SEA_WALL_AMOUNT);
    }

    public static double seaWallSize() {
        return read(SEA_WALL_SIZE);
    }

    public static int cloudHeightOffset() {
        // CLOUD_HEIGHT_OFFSET is an IntValue. read yields an Integer that unboxes to the int
        // return type, and before load that is the default 0.
        return read(CLOUD_HEIGHT_OFFSET);
    }

    public static double superStormClouds() {
        return read(SUPER_STORM_CLOUDS);
    }

    public static double seaGateFrequency() {
        return read(SEA_GATE_FREQUENCY);
    }

    public static double airGateFrequency() {
        return read(AIR_GATE_FREQUENCY);
    }

    public static double whirlpoolStrength() {
        return read(WHIRLPOOL_STRENGTH);
    }

    public static double stormLength() {
        return read(STORM_LENGTH);
    }

    public static double stormMaxKnots() {
        return read(STORM_MAX_KNOTS);
    }

    public static double rogueWaves() {
        return read(ROGUE_WAVES);
    }

    public static double wildWhirlpools() {
        return read(WILD_WHIRLPOOLS);
    }

    public static int whirlpoolMaxRadius() {
        return read(WHIRLPOOL_MAX_RADIUS);
    }

    public static double capsizeChance() {
        return read(CAPSIZE_CHANCE);
    }

    public static GlowTides glowingTides() {
        // Before load this is SPRING_TIDES, the defineEnum default.
        return read(GLOWING_TIDES);
    }

    public static boolean useLivingWind() {
        return read(USE_LIVING_WIND);
    }

    public static double livingWindScale() {
        return read(LIVING_WIND_SCALE);
    }

    public static double scatteredScalesAmount() {
        return read(SCATTERED_SCALES_AMOUNT);
    }

    /** A fractional amount rounded to a whole count: the integer part always, the fraction by chance. */
    public static int rolls(double amount, RandomSource random) {
        // floor rather than a plain cast, so negative amounts round down. For -0.5 floor gives -1
        // and part 0.5, so the result is -1 or 0. Every amount range above starts at 0.
        int whole = (int) Math.floor(amount);
        // part is always in [0, 1). For an amount of 2.3, whole is 2 and part is about 0.3.
        double part = amount - whole;
        // Continuing with 2.3: the result is 3 when nextDouble falls below 0.3, otherwise 2, so on
        // average it equals the amount. Because of the short circuit, a whole amount such as 2.0
        // draws nothing from random and always returns 2.
        return whole + (part > 0 && random.nextDouble() < part ? 1 : 0);
    }

    public static boolean tamesAggroOutcasts() {
        return read(TAMES_AGGRO_OUTCASTS);
    }

    public static double handThrowStrength() {
        return read(HAND_THROW_STRENGTH);
    }

    public static double launcherStrength() {
        return read(LAUNCHER_STRENGTH);
    }

    public static boolean sheepFollowVanilla() {
        return read(SHEEP_FOLLOW_VANILLA);
    }

    public static int sheepWeight() {
        // May return -1, the sentinel the range allows, besides 0 to 1000.
        return read(SHEEP_WEIGHT);
    }

    public static int sheepMinGroup() {
        return read(SHEEP_MIN_GROUP);
    }

    public static int sheepMaxGroup() {
        return read(SHEEP_MAX_GROUP);
    }

    public static List<? extends String> sheepBiomes() {
        // Returns the list of raw strings as stored, or the empty default before load. Entries are
        // not checked against real biomes here.
        return read(SHEEP_BIOMES);
    }

    public static List<? extends String> sheepExcludedBiomes() {
        return read(SHEEP_EXCLUDED_BIOMES);
    }

    public static int blackWeight() {
        return read(BLACK_WEIGHT);
    }

    public static List<? extends String> blackBiomes() {
        // Before load this is the one-tag default list, not an empty list.
        return read(BLACK_BIOMES);
    }

    public static List<? extends String> blackExcludedBiomes() {
        return read(BLACK_EXCLUDED_BIOMES);
    }

    public static boolean blackOnlyAtNight() {
        return read(BLACK_ONLY_AT_NIGHT);
    }

    public static boolean weatherEnabled() {
        return read(WEATHER_ENABLED);
    }

    public static List<? extends String> weatherDimensions() {
        // Before load this is the one-id default list. An empty list after load is a valid value.
        return read(WEATHER_DIMENSIONS);
    }

    public static double windStrength() {
        return read(WIND_STRENGTH);
    }

    public static double waveStrength() {
        return read(WAVE_STRENGTH);
    }

    public static double stormsPerHour() {
        return read(STORMS_PER_HOUR);
    }

    public static boolean capsizing() {
        return read(CAPSIZING);
    }

    public static boolean wrecking() {
        return read(WRECKING);
    }

    public static boolean whirlpools() {
        return read(WHIRLPOOLS);
    }

    public static boolean landStorms() {
        return read(LAND_STORMS);
    }

    public static boolean overworldStorms() {
        return read(OVERWORLD_STORMS);
    }

    public static List<? extends String> overworldStormDimensions() {
        return read(OVERWORLD_STORM_DIMENSIONS);
    }

    public static boolean eruptions() {
        return read(ERUPTIONS);
    }

    /**
     * A fresh wait before the next eruption, in ticks: a whole number of minutes
     * between the configured bounds, plus up to one more minute at random.
     */
    public static int eruptionWait(RandomSource random) {
        // Both bounds go through read, so before load they are the defaults 10 and 20.
        int low = read(ERUPTION_MIN_MINUTES);
        // Raising high to at least low keeps high - low + 1 at 1 or more, which nextInt needs.
        // With minMinutes 15 and maxMinutes 5, high becomes 15, nextInt(1) returns 0 and the wait
        // is 15 minutes plus the random extra.
        int high = Math.max(low, read(ERUPTION_MAX_MINUTES));
        // A minute is 1200 ticks at 20 ticks a second. With the defaults, nextInt(11) picks 10 to
        // 20 whole minutes and the second nextInt adds 0 to 1199 ticks, giving 12000 to 25199
        // ticks. Even at 240 minutes the total of 289199 fits easily in an int.
        return (low + random.nextInt(high - low + 1)) * 1200 + random.nextInt(1200);
    }

    public static boolean eruptionAftermath() {
        return read(ERUPTION_AFTERMATH);
    }

    public static double catchFumbleChance() {
        return read(CATCH_FUMBLE_CHANCE);
    }

    /** The loaded value, or the spec default before the config files have loaded. */
    static <T> T read(ModConfigSpec.ConfigValue<T> value, ModConfigSpec spec) {
        // isLoaded is checked on every call, so the same accessor switches from defaults to file
        // values as soon as the spec loads, with no caching here. This overload takes the spec as
        // an argument; the private one below always passes SPEC.
        return spec.isLoaded() ? value.get() : value.getDefault();
    }

    private static <T> T read(ModConfigSpec.ConfigValue<T> value) {
        // All accessors in this class go through this overload, so each of their fields is checked
        // against SPEC.
        return read(value, SPEC);
    }

    /**
     * The private constructor stops instantiation; every member of the class is static.
     */
    private ModConfig() {}
}
