/*
 * Builds fixed registry keys under the berksheepmod namespace for one dimension, its dimension
 * type and eleven biomes. Creating a key registers nothing; the keys only name entries so other
 * code can look them up.
 */
package net.lorrotix.berksheeplesson.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

/** Registry keys for the mod's dimension, its dimension type and its biomes. */
public final class ModDimensions {
    private ModDimensions() {}

    /**
     * The level key, the type key and every biome path all use this name, so changing it renames
     * all of them; for example FROST becomes berksheepmod:new_dimension_frost.
     */
    private static final String NAME = "new_dimension";

    /**
     * The level and dimension type keys share one path but sit in different registries, so they
     * don't clash.
     */
    public static final ResourceKey<Level> LEVEL =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("berksheepmod", NAME));

    public static final ResourceKey<DimensionType> TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.fromNamespaceAndPath("berksheepmod", NAME));

    public static final ResourceKey<Biome> FROST = biome(NAME + "_frost");
    public static final ResourceKey<Biome> MEADOW = biome(NAME + "_meadow");
    public static final ResourceKey<Biome> WOODS = biome(NAME + "_woods");

    /**
     * Four sea stack biomes, each with a deep twin below whose path adds deep_ after the prefix.
     */
    public static final ResourceKey<Biome> SEA_STACKS = biome(NAME + "_sea_stacks");
    public static final ResourceKey<Biome> GRAY_SEA_STACKS = biome(NAME + "_gray_sea_stacks");
    public static final ResourceKey<Biome> MOSSY_SEA_STACKS = biome(NAME + "_mossy_sea_stacks");
    public static final ResourceKey<Biome> FROZEN_SEA_STACKS = biome(NAME + "_frozen_sea_stacks");

    public static final ResourceKey<Biome> DEEP_SEA_STACKS = biome(NAME + "_deep_sea_stacks");
    public static final ResourceKey<Biome> DEEP_GRAY_SEA_STACKS = biome(NAME + "_deep_gray_sea_stacks");
    public static final ResourceKey<Biome> DEEP_MOSSY_SEA_STACKS = biome(NAME + "_deep_mossy_sea_stacks");
    public static final ResourceKey<Biome> DEEP_FROZEN_SEA_STACKS = biome(NAME + "_deep_frozen_sea_stacks");

    /**
     * Every biome key gets the berksheepmod namespace with the given path used unchanged.
     */
    private static ResourceKey<Biome> biome(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("berksheepmod", name));
    }
}
