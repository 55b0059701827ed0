// Stand-in for Minecraft's BuiltInRegistries (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;

/** The game's fixed registries; each one is also listed in REGISTRY under its own key. */
public class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> ROOT = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final Registry<? extends Registry<?>> REGISTRY = ROOT;
    public static final Registry<Attribute> ATTRIBUTE = add(new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = add(new MappedRegistry<>(Registries.BIOME_SOURCE));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = add(new MappedRegistry<>(Registries.CHUNK_GENERATOR));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = add(new MappedRegistry<>(Registries.DENSITY_FUNCTION_TYPE));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final Registry<Feature<?>> FEATURE = add(new MappedRegistry<>(Registries.FEATURE));
    public static final DefaultedRegistry<Fluid> FLUID = add(new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final Registry<GameEvent> GAME_EVENT = add(new MappedRegistry<>(Registries.GAME_EVENT));
    public static final Registry<Instrument> INSTRUMENT = add(new MappedRegistry<>(Registries.INSTRUMENT));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<MobEffect> MOB_EFFECT = add(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = add(new MappedRegistry<>(Registries.POINT_OF_INTEREST_TYPE));
    public static final Registry<Potion> POTION = add(new MappedRegistry<>(Registries.POTION));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new MappedRegistry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(new MappedRegistry<>(Registries.RECIPE_TYPE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = add(new MappedRegistry<>(Registries.STRUCTURE_PIECE));
    public static final Registry<StructurePlacementType<?>> STRUCTURE_PLACEMENT = add(new MappedRegistry<>(Registries.STRUCTURE_PLACEMENT));
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = add(new MappedRegistry<>(Registries.STRUCTURE_TYPE));

    @SuppressWarnings("unchecked")
    private static <T, R extends MappedRegistry<T>> R add(R registry) {
        ROOT.register((ResourceKey<Registry<?>>) (ResourceKey<?>) registry.key(), registry);
        return registry;
    }

    /** Loads the classes whose static fields fill these registries with the game's own entries (the ones present). */
    public static void bootStrap() {
        // Each class is loaded with initialization so its static fields register entries, and an
        // absent class is skipped silently. The game's bootStrap also freezes every registry and
        // checks that each defaulted registry holds its default entry. Neither happens here, so
        // the registries stay open and a missing default such as "air" goes unreported.
        for (String name : new String[]{"net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.core.component.DataComponents", "net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.item.alchemy.Potions",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.item.Instruments",
                "net.minecraft.world.level.chunk.ChunkGenerators", "net.minecraft.world.level.levelgen.feature.Feature", "net.minecraft.world.level.biome.BiomeSources",
                "net.minecraft.world.level.levelgen.DensityFunctions", "net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType",
                "net.minecraft.world.level.block.entity.BannerPatterns", "net.minecraft.world.item.CreativeModeTabs"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // that part of the game has no stand-in
            }
        }
    }
}
