// Stand-in for Minecraft's TagLoader (1.21.1 API): reads the tag files of every registry and binds them.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

/**
 * {@code data/<namespace>/tags/<registry dir>/<path>.json}: {"replace": bool, "values": ["id", "#tag",
 * {"id": ..., "required": false}]}. The copies in several packs add up unless one replaces; a tag that names a
 * missing required element or tag is dropped with an error, as the game does.
 */
public class TagLoader {
    private record Entry(String id, boolean tag, boolean required) {}

    /** Binds the tags of every registry; returns the errors. */
    public static List<String> loadTagsForExistingRegistries(MultiPackResourceManager resources, RegistryAccess registries) {
        List<String> errors = new ArrayList<>();
        registries.registries().forEach(e -> load(resources, e.value(), errors));
        return errors;
    }

    private static <T> void load(MultiPackResourceManager resources, Registry<T> registry, List<String> errors) {
        String dir = "tags/" + RegistryDataLoader.registryDirPath(registry.key().location());
        Map<ResourceLocation, List<Entry>> files = new LinkedHashMap<>();
        resources.listResourceStacks(dir, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            ResourceLocation id = file.withPath(path.substring(dir.length() + 1, path.length() - 5));
            List<Entry> entries = new ArrayList<>();
            for (Resource r : stack) {
                try (Reader reader = r.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        String s = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                        boolean required = !v.isJsonObject() || !v.getAsJsonObject().has("required") || v.getAsJsonObject().get("required").getAsBoolean();
                        entries.add(new Entry(s.startsWith("#") ? s.substring(1) : s, s.startsWith("#"), required));
                    }
                } catch (Exception e) {
                    errors.add("Couldn't read tag file " + file + ": " + e);
                }
            }
            files.put(id, entries);
        });
        Map<ResourceLocation, Optional<Set<Holder<T>>>> resolved = new LinkedHashMap<>();
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (ResourceLocation id : files.keySet()) {
            resolve(registry, id, files, resolved, new HashSet<>(), errors)
                    .ifPresent(members -> bound.put(TagKey.create(registry.key(), id), List.copyOf(members)));
        }
        if (!bound.isEmpty()) registry.bindTags(bound);
    }

    private static <T> Optional<Set<Holder<T>>> resolve(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, List<Entry>> files,
                                                        Map<ResourceLocation, Optional<Set<Holder<T>>>> resolved, Set<ResourceLocation> visiting, List<String> errors) {
        if (resolved.containsKey(id)) return resolved.get(id);
        if (!visiting.add(id)) {
            errors.add("Tag cycle in " + registry.key().location() + " through #" + id);
            return Optional.empty();
        }
        Set<Holder<T>> members = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (Entry e : files.get(id)) {
            // An id that does not parse counts here as a missing entry, while the game's tag-file
            // codec rejects the whole file.
            ResourceLocation ref = ResourceLocation.tryParse(e.id());
            if (e.tag()) {
                Optional<Set<Holder<T>>> sub = ref != null && files.containsKey(ref) ? resolve(registry, ref, files, resolved, visiting, errors) : Optional.empty();
                if (sub.isPresent()) members.addAll(sub.get());
                else if (e.required()) missing.add("#" + e.id());
            } else {
                Optional<? extends Holder<T>> h = ref == null ? Optional.empty() : registry.getHolder(ResourceKey.create(registry.key(), ref));
                if (h.isPresent()) members.add(h.get());
                else if (e.required()) missing.add(e.id());
            }
        }
        visiting.remove(id);
        Optional<Set<Holder<T>>> result = missing.isEmpty() ? Optional.of(members) : Optional.empty();
        if (!missing.isEmpty()) errors.add("Couldn't load tag " + id + " of " + registry.key().location() + ": missing " + missing);
        resolved.put(id, result);
        return result;
    }
}
