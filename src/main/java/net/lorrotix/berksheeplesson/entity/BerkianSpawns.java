/*
 * Adds the mod's wild spawns through three stateless biome modifiers, and registers the placement
 * rules those spawns must pass. Each modifier acts only in the ADD phase. It reads the biome's
 * current creature table from the builder and appends new entries, steered by config values, biome
 * id lists parsed through caches, and biome tags. The sheep and chicken modifiers copy the weight
 * and group size of the vanilla sheep or chicken entries already present. The black sheep modifier
 * adds one entry with a group size of one. register must be given the mod bus so the codecs and
 * the placement listener are hooked up.
 */
package net.lorrotix.berksheeplesson.entity;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.lorrotix.berksheeplesson.util.IdList;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Wilds spawns, added through biome modifiers and tuned from config and biome tags.
 *
 * The mirror and black modifiers only <em>append</em> to a biome's table.
 */
public final class BerkianSpawns {

	/**
	 * These are the fallback weight and group size for a biome with no vanilla entry to copy. With
	 * RARITY 2, the fallback sheep weight is 12 / 2 = 6, with groups of 4 to 4.
	 */
	private static final int VANILLA_WEIGHT = 12;
	private static final int VANILLA_GROUP = 4;

	/** Divisor applied to a vanilla entry's weight when mirroring it. */
	private static final int RARITY = 2;

	// Biomes that gain spawning by carrying this tag, so a modder opts one in from a datapack.
	private static final TagKey<Biome> SHEEP_MORE = spawnTag("berkian_sheep");
	private static final TagKey<Biome> BLACK_MORE = spawnTag("black_sheep");
	private static final TagKey<Biome> CHICKEN_MORE = spawnTag("berkian_chicken");

	/**
	 * Builds ids in the berksheepmod namespace under a spawns/ path, so "black_sheep" gives
	 * berksheepmod:spawns/black_sheep.
	 */
	private static TagKey<Biome> spawnTag(String name) {
		return TagKey.create(Registries.BIOME,
				ResourceLocation.fromNamespaceAndPath("berksheepmod", "spawns/" + name));
	}

	/**
	 * The codec() methods of the modifiers return these holders, so the register must be attached
	 * to the bus before any codec() call.
	 */
	public static final DeferredRegister<MapCodec<? extends BiomeModifier>> SERIALIZERS =
			DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "berksheepmod");

	/**
	 * MapCodec.unit decodes every entry to the one shared instance; the records have no fields, so
	 * a modifier entry needs nothing but its type.
	 */
	public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<MirrorSheep>> MIRROR_SHEEP =
			SERIALIZERS.register("mirror_sheep_spawns", () -> MapCodec.unit(MirrorSheep.INSTANCE));

	public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<NaturalBlack>> NATURAL_BLACK =
			SERIALIZERS.register("natural_black_spawns", () -> MapCodec.unit(NaturalBlack.INSTANCE));

	public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<MirrorChicken>> MIRROR_CHICKEN =
			SERIALIZERS.register("mirror_chicken_spawns", () -> MapCodec.unit(MirrorChicken.INSTANCE));

	/**
	 * Each cache is given the config's current lines when used and turns them into an IdList
	 * through IdList.parse, with a label naming the list.
	 */
	private static final IdList.Cache<IdList> SHEEP_BIOMES = new IdList.Cache<>(lines -> IdList.parse(lines, "Berkian sheep biome"));
	private static final IdList.Cache<IdList> SHEEP_EXCLUDED = new IdList.Cache<>(lines -> IdList.parse(lines, "Berkian sheep excluded biome"));
	private static final IdList.Cache<IdList> BLACK_BIOMES = new IdList.Cache<>(lines -> IdList.parse(lines, "natural black sheep biome"));
	private static final IdList.Cache<IdList> BLACK_EXCLUDED = new IdList.Cache<>(lines -> IdList.parse(lines, "natural black sheep excluded biome"));

	private BerkianSpawns() {
	}

	/**
	 * Both steps are needed: the first makes the three codecs exist, the second hooks the
	 * placement rules.
	 */
	public static void register(IEventBus modBus) {
		SERIALIZERS.register(modBus);
		modBus.addListener(BerkianSpawns::placements);
	}

	/** Registers the spawn placement rules of every wild creature, replacing any earlier registration. */
	private static void placements(RegisterSpawnPlacementsEvent event) {
		// REPLACE makes each rule here override any placement registered earlier for the same
		// type.
		event.register(ModEntities.BERKIAN_SHEEP.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::checkAnimalSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
		event.register(ModEntities.NATURAL_BLACK_SHEEP.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BerkianSpawns::blackAtNight,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
		event.register(ModEntities.NORTHERN_FISH.get(), SpawnPlacementTypes.IN_WATER,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WaterAnimal::checkSurfaceWaterAnimalSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
		// Every kind in SeaFishes.ALL gets the same surface water rule as the northern fish.
		for (SeaFishes.Kind kind : SeaFishes.ALL) {
			event.register(kind.type.get(), SpawnPlacementTypes.IN_WATER,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WaterAnimal::checkSurfaceWaterAnimalSpawnRules,
					RegisterSpawnPlacementsEvent.Operation.REPLACE);
		}
		event.register(ModEntities.BERKIAN_CHICKEN.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::checkAnimalSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
		event.register(ModEntities.YAK.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Yak::checkYakSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
		event.register(ModEntities.BOAR.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::checkAnimalSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	/**
	 * A black sheep needs a block from the spawnable tag beneath it and raw light above 8 at its
	 * spot, so light 8 fails and 9 passes. When the config asks, it also needs the level to report
	 * night.
	 */
	private static boolean blackAtNight(EntityType<BerkianSheep> type, ServerLevelAccessor level,
			MobSpawnType reason, BlockPos pos, RandomSource random) {
		return level.getBlockState(pos.below()).is(ModTags.Blocks.BLACK_SHEEP_SPAWNABLE_ON)
				&& level.getRawBrightness(pos, 0) > 8
				&& (!ModConfig.blackOnlyAtNight() || level.getLevel().isNight());
	}

	/**
	 * Whether the biome's id, or one of its tags, is on the list. An empty list matches nothing.
	 */
	private static boolean listed(IdList list, Holder<Biome> biome) {
		// An empty list returns false at once, so an unset config list never matches.
		if (list.isEmpty()) {
			return false;
		}
		// A holder without a key passes null as its id; each tag entry is tested by building a
		// biome TagKey and asking the holder.
		return list.matches(biome.unwrapKey().map(ResourceKey::location).orElse(null),
				tag -> biome.is(TagKey.create(Registries.BIOME, tag)));
	}

	/** Adds one spawn, skipping it outright when the weight is non-positive. */
	private static void add(MobSpawnSettingsBuilder spawns, EntityType<?> type, int weight, int min, int max) {
		// A weight of zero or less adds nothing, which is how a config weight of 0 switches an
		// entry off.
		if (weight <= 0) {
			return;
		}
		// Group sizes are clamped so min is at least 1 and max is at least min: 0 and 0 become 1
		// to 1, and 5 and 3 become 5 to 5.
		int low = Math.max(1, min);
		spawns.addSpawn(MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(type, weight, low, Math.max(low, max)));
	}

	/**
	 * Berkian sheep land where the vanilla table places sheep, at a fraction of its weight, keeping each
	 * entry's group size unless the config sets one. A biome with no vanilla sheep gains them only if it
	 * is listed in the config or tagged.
	 */
	public record MirrorSheep() implements BiomeModifier {

		static final MirrorSheep INSTANCE = new MirrorSheep();

		@Override
		public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
			// Other phases return at once, so the entries are appended just once per biome.
			if (phase != Phase.ADD) {
				return;
			}
			// A weight of 0 turns sheep off entirely. A negative weight means it is derived from
			// the vanilla entries, and a positive one is used as it is.
			int weight = ModConfig.sheepWeight();
			if (weight == 0) {
				return;
			}
			// Exclusion is checked first, so an excluded biome gains nothing even when it is
			// listed or tagged.
			if (listed(SHEEP_EXCLUDED.get(ModConfig.sheepExcludedBiomes()), biome)) {
				return;
			}
			// A negative group bound means it is copied from the vanilla entry, or falls back to
			// VANILLA_GROUP.
			int min = ModConfig.sheepMinGroup();
			int max = ModConfig.sheepMaxGroup();
			MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
			// toList collects a separate list before anything is added, so the loop never visits
			// the entries it appends. With following vanilla turned off, the list is empty and
			// only listed or tagged biomes gain sheep.
			List<MobSpawnSettings.SpawnerData> sheep = ModConfig.sheepFollowVanilla()
					? spawns.getSpawner(MobCategory.CREATURE).stream()
							.filter(spawner -> spawner.type == EntityType.SHEEP).toList()
					: List.of();
			if (!sheep.isEmpty()) {
				for (MobSpawnSettings.SpawnerData entry : sheep) {
					// One Berkian entry is added per vanilla sheep entry. With a negative config
					// weight, a vanilla weight of 12 gives 6, and a weight of 1 gives 1 / 2 = 0,
					// which is raised to 1.
					add(spawns, ModEntities.BERKIAN_SHEEP.get(),
							weight < 0 ? Math.max(1, entry.getWeight().asInt() / RARITY) : weight,
							min < 0 ? entry.minCount : min, max < 0 ? entry.maxCount : max);
				}
			} else if (listed(SHEEP_BIOMES.get(ModConfig.sheepBiomes()), biome) || biome.is(SHEEP_MORE)) {
				// Only reached when no vanilla sheep entry was used.
				add(spawns, ModEntities.BERKIAN_SHEEP.get(), weight < 0 ? VANILLA_WEIGHT / RARITY : weight,
						min < 0 ? VANILLA_GROUP : min, max < 0 ? VANILLA_GROUP : max);
			}
		}

		@Override
		public MapCodec<? extends BiomeModifier> codec() {
			// Returns the registered codec.
			return MIRROR_SHEEP.get();
		}
	}

	/**
	 * Chickens mirror the vanilla chicken entries the same way; a biome without any gains them only if tagged.
	 */
	public record MirrorChicken() implements BiomeModifier {

		static final MirrorChicken INSTANCE = new MirrorChicken();

		@Override
		public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
			if (phase != Phase.ADD) {
				return;
			}
			MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
			// Chickens have no config or exclusion list; the weight is always derived, and the
			// group size is always copied.
			List<MobSpawnSettings.SpawnerData> chickens = spawns.getSpawner(MobCategory.CREATURE).stream()
					.filter(spawner -> spawner.type == EntityType.CHICKEN).toList();
			for (MobSpawnSettings.SpawnerData entry : chickens) {
				add(spawns, ModEntities.BERKIAN_CHICKEN.get(),
						Math.max(1, entry.getWeight().asInt() / RARITY), entry.minCount, entry.maxCount);
			}
			// The tag fallback applies only where no vanilla chicken exists, at a fixed weight of
			// 5 and groups of 4.
			if (chickens.isEmpty() && biome.is(CHICKEN_MORE)) {
				add(spawns, ModEntities.BERKIAN_CHICKEN.get(), 5, VANILLA_GROUP, VANILLA_GROUP);
			}
		}

		@Override
		public MapCodec<? extends BiomeModifier> codec() {
			return MIRROR_CHICKEN.get();
		}
	}

	/** Single natural black sheep, in listed or tagged biomes that are not excluded. */
	public record NaturalBlack() implements BiomeModifier {

		static final NaturalBlack INSTANCE = new NaturalBlack();

		@Override
		public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
			if (phase != Phase.ADD) {
				return;
			}
			// A biome qualifies if any of three hold: it is listed in the config, it carries the
			// sea tag, or it carries BLACK_MORE.
			if (!listed(BLACK_BIOMES.get(ModConfig.blackBiomes()), biome)
					&& !biome.is(ModTags.Biomes.BLACK_SHEEP_SEAS) && !biome.is(BLACK_MORE)) {
				return;
			}
			// The exclusion list still wins over a listing or a tag.
			if (listed(BLACK_EXCLUDED.get(ModConfig.blackExcludedBiomes()), biome)) {
				return;
			}
			// The group is fixed at one; a config weight of zero or less is dropped inside add.
			add(builder.getMobSpawnSettings(), ModEntities.NATURAL_BLACK_SHEEP.get(), ModConfig.blackWeight(), 1, 1);
		}

		@Override
		public MapCodec<? extends BiomeModifier> codec() {
			return NATURAL_BLACK.get();
		}
	}
}
