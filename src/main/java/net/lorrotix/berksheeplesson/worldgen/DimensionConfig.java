/*
 * Defines the island settings for the dimension as a ModConfigSpec built in a static block. There
 * is one "islands" section holding two switches and one share bounded to 0..1. The package-private
 * get helpers return each value's default until the spec is loaded, so world generation can read
 * the settings before the config file is.
 */
package net.lorrotix.berksheeplesson.worldgen;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the Berkian Sheep dimension's islands.
 */
public final class DimensionConfig {
    /** The config file's name. */
    public static final String FILE_NAME = "berksheepmod-dimension.toml";

    /**
     * Assigned last in the static block, after every value has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SINGLE_BIOME_ISLANDS;
    public static final ModConfigSpec.BooleanValue MODDED_ISLAND_BIOMES;
    public static final ModConfigSpec.DoubleValue MODDED_ISLAND_SHARE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // push and pop bracket the section, so the three values below are keyed under "islands".
        builder.comment("The Berkian Sheep dimension's islands. Changes apply to chunks generated afterwards only.")
                .push("islands");

        SINGLE_BIOME_ISLANDS = builder.comment(
                "Each island is a single biome, so two vanilla biomes never spawn next to each other",
                "on one island. Caves under an island keep their own cave biomes.",
                "Each island's biome is picked at random from vanilla's land biomes and this mod's island",
                "biomes together, every one equally likely, whatever the climate or the sea round it.",
                "(seaIslandShare is gone since 1.84: this mod's islands are in the same pool.)",
                "Off: an island is split into vanilla biomes as the overworld would split it.")
                .define("singleBiomeIslands", true);

        MODDED_ISLAND_BIOMES = builder.comment(
                "Let biomes added by other mods be chosen for islands: anything in",
                "#berksheepmod:modded_islands that is not vanilla's -- which takes #minecraft:is_overworld",
                "and the overworld tags of mods that keep their own (Oh The Biomes We've Gone's",
                "#biomeswevegone:overworld, #forge:is_overworld, #c:is_overworld). Always one biome per",
                "island. Needs a restart, and only reaches new chunks.")
                .define("moddedIslandBiomes", true);

        // The value is bounded to 0..1 with a default of 0.1.
        MODDED_ISLAND_SHARE = builder.comment(
                "With moddedIslandBiomes on: the share of islands (of those that are not their",
                "sea's own island) that get another mod's biome instead of a vanilla one.",
                "Any of the other mods' biomes, all equally likely, whatever the climate.",
                "0.1 since 1.83 (0.3 before), so other mods' islands are the rare ones.")
                .defineInRange("moddedIslandShare", 0.1, 0.0, 1.0);

        builder.pop();
        SPEC = builder.build();
    }

    private DimensionConfig() {}

    /**
     * Returns the default rather than reading a spec that is not loaded yet.
     */
    static boolean get(ModConfigSpec.BooleanValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    static double get(ModConfigSpec.DoubleValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }
}
