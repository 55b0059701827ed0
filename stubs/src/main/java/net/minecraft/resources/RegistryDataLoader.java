// Stand-in for Minecraft's RegistryDataLoader (1.21.1 API): reads the data-driven registries from the data packs.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * WORLDGEN_REGISTRIES here also holds the level stem registry, which Minecraft lists apart in
 * DIMENSION_REGISTRIES and loads in a later pass.
 */
public class RegistryDataLoader {
    /** The registries read from {@code data/<namespace>/<registry dir>/**.json}, each through its element codec. */
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = new ArrayList<>(List.of(
            new RegistryData<>(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC),
            new RegistryData<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC),
            new RegistryData<>(NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC),
            new RegistryData<>(Registries.NOISE, net.minecraft.world.level.levelgen.synth.NormalNoise.NoiseParameters.DIRECT_CODEC),
            new RegistryData<>(Registries.DENSITY_FUNCTION, net.minecraft.world.level.levelgen.DensityFunction.DIRECT_CODEC),
            new RegistryData<>(Registries.NOISE_SETTINGS, net.minecraft.world.level.levelgen.NoiseGeneratorSettings.DIRECT_CODEC),
            new RegistryData<>(Registries.CONFIGURED_FEATURE, net.minecraft.world.level.levelgen.feature.ConfiguredFeature.DIRECT_CODEC),
            new RegistryData<>(Registries.PLACED_FEATURE, net.minecraft.world.level.levelgen.placement.PlacedFeature.DIRECT_CODEC),
            new RegistryData<>(Registries.BIOME, net.minecraft.world.level.biome.Biome.DIRECT_CODEC),
            new RegistryData<>(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList.DIRECT_CODEC),
            new RegistryData<>(Registries.STRUCTURE, net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC),
            new RegistryData<>(Registries.STRUCTURE_SET, net.minecraft.world.level.levelgen.structure.StructureSet.DIRECT_CODEC),
            new RegistryData<>(Registries.DIMENSION_TYPE, net.minecraft.world.level.dimension.DimensionType.DIRECT_CODEC),
            new RegistryData<>(Registries.LEVEL_STEM, net.minecraft.world.level.dimension.LevelStem.CODEC)));

    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {}

    /** The directory of a registry's files: its path, under its namespace unless that is minecraft. */
    public static String registryDirPath(ResourceLocation registry) {
        return registry.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
    }

    /**
     * Reads each listed registry's files into the registry of that key in {@code registries} (added there when
     * missing, kept beside what code registered when present). Elements may name each other in any order; a name
     * that nothing defines is an error. Returns the errors, one a file.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> load(ResourceManager resources, List<Registry<?>> registries, List<RegistryData<?>> toLoad) {
        // A registry already in the list is reused, so file elements join what code registered
        // there; Minecraft loads each data registry into a new, empty registry.
        Map<ResourceKey<?>, MappedRegistry<?>> loading = new LinkedHashMap<>();
        for (RegistryData<?> data : toLoad) {
            MappedRegistry<?> target = (MappedRegistry<?>) registries.stream().filter(r -> r.key() == data.key()).findFirst().orElse(null);
            if (target == null) {
                target = new MappedRegistry(data.key());
                registries.add(target);
            }
            loading.put(data.key(), target);
        }
        HolderLookup.Provider lookups = new HolderLookup.Provider() {
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                MappedRegistry<T> r = (MappedRegistry<T>) loading.get(key);
                if (r != null) return Optional.of(r.createRegistrationLookup());
                return registries.stream().filter(x -> x.key() == key).findFirst().map(x -> existingLookup((Registry<T>) x));
            }
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries.stream().map(r -> (ResourceKey) r.key()); }
        };
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, lookups);
        List<String> errors = new ArrayList<>();
        for (RegistryData<?> data : toLoad) loadRegistry(resources, ops, (MappedRegistry) loading.get(data.key()), data, errors);
        // Unbound keys become error strings and no registry is frozen; Minecraft freezes each
        // loaded registry, which fails on an unbound value, and throws once any error was found
        // instead of returning them.
        loading.values().forEach(r -> r.unboundKeys().forEach(k -> errors.add("Unbound value in " + r.key().location() + ": " + k.location())));
        return errors;
    }

    private static <T> void loadRegistry(ResourceManager resources, RegistryOps<JsonElement> ops, MappedRegistry<T> registry, RegistryData<T> data, List<String> errors) {
        String dir = registryDirPath(data.key().location());
        for (Map.Entry<ResourceLocation, Resource> file : resources.listResources(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceKey<T> key = ResourceKey.create(data.key(), file.getKey().withPath(path.substring(dir.length() + 1, path.length() - 5)));
            try (Reader reader = file.getValue().openAsReader()) {
                DataResult<T> element = data.elementCodec().parse(ops, JsonParser.parseReader(reader));
                if (element instanceof DataResult.Error<T> e) errors.add("Couldn't parse " + file.getKey() + ": " + e.message());
                else registry.register(key, element.getOrThrow());
            } catch (Exception e) {
                errors.add("Couldn't read " + file.getKey() + ": " + e);
            }
        }
    }

    /** A registry filled by code: its elements as they are; a tag named by data is created, to be bound when tags load. */
    private static <T> HolderLookup.RegistryLookup<T> existingLookup(Registry<T> registry) {
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return registry.key(); }
            public Stream<Holder.Reference<T>> listElements() { return registry.holders(); }
            public Stream<HolderSet.Named<T>> listTags() { return registry.getTagNames().map(registry::getOrCreateTag); }
            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return registry.getHolder(k); }
            public Optional<HolderSet.Named<T>> get(TagKey<T> t) { return Optional.of(registry.getOrCreateTag(t)); }
        };
    }
}
