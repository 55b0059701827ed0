/*
 * Declares tag keys under the berksheepmod namespace for blocks, biomes and entity types, with one
 * nested holder per registry. Each constant is created once, when its holder class initialises,
 * and only names a tag. Which blocks, biomes or entities belong to a tag comes from tag data the
 * game loads, so a key by itself holds no members. Blocks and Entities build their keys through a
 * private helper, while Biomes calls TagKey.create inline with the same namespace.
 */
package net.lorrotix.berksheeplesson.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public class ModTags
{
	public static class Blocks
	{
		public static final TagKey<Block> RACE_BLOCKS = tag("race_blocks");
		public static final TagKey<Block> RACE_ZONE_SOURCES = tag("race_zone_sources");
		public static final TagKey<Block> BLACK_SHEEP_SPAWNABLE_ON = tag("black_sheep_spawnable_on");

		/**
		 * Pairs the given path with the berksheepmod namespace in the block registry, so
		 * black_sheep_spawnable_on becomes berksheepmod:black_sheep_spawnable_on.
		 */
		private static TagKey<Block> tag(String name) {
			return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("berksheepmod", name));
		}
	}

	/**
	 * These keys are written out in full rather than through a helper, so a new biome tag must
	 * repeat the berksheepmod namespace and Registries.BIOME by hand to match the others.
	 */
	public static class Biomes
	{
		public static final TagKey<Biome> FOGGY = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "foggy"));
		public static final TagKey<Biome> HELHEIMS_GATE = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "helheims_gate"));
		public static final TagKey<Biome> VANILLA_MOSS = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "vanilla_moss"));
		public static final TagKey<Biome> FROZEN_SEAS = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "frozen_seas"));
		public static final TagKey<Biome> CRACKED_ICE = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "cracked_ice"));
		public static final TagKey<Biome> ICY_RINGS = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "icy_rings"));
		public static final TagKey<Biome> ALGAE_RINGS = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "algae_rings"));
		public static final TagKey<Biome> BLACK_SHEEP_SEAS = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "black_sheep_seas"));
		public static final TagKey<Biome> GLOW_SQUID_SEAS = TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "glow_squid_seas"));
	}

	public static class Entities
	{
		public static final TagKey<EntityType<?>> CARRYABLE = tag("carryable");
		public static final TagKey<EntityType<?>> LIGHT_CARRYABLE = tag("light_carryable");
		public static final TagKey<EntityType<?>> HUNTS_BERK_ANIMALS = tag("hunts_berk_animals");
		public static final TagKey<EntityType<?>> BERK_PREY = tag("berk_prey");
		public static final TagKey<EntityType<?>> FRIGHTENS_SHEEP = tag("frightens_sheep");
		public static final TagKey<EntityType<?>> CATCHES_MIDAIR = tag("catches_midair");

		/**
		 * Same pattern as the block helper but bound to the entity type registry, so a path such
		 * as carryable names a different tag than a block tag with that path would.
		 */
		private static TagKey<EntityType<?>> tag(String name) {
			return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("berksheepmod", name));
		}
	}
}
