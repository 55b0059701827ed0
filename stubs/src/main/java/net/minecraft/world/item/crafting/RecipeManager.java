// Stand-in for Minecraft's RecipeManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final HolderLookup.Provider registries;
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public RecipeManager(HolderLookup.Provider registries) { this.registries = registries; }

    /** Reads data/<ns>/recipe/**.json, each through the codec of the serializer its "type" names; returns the errors. */
    public List<String> load(ResourceManager resources) {
        // Vanilla loads recipes as a reload listener and only logs the files that fail to parse;
        // this stub returns those messages to the caller and keeps every recipe that did parse.
        List<String> errors = new ArrayList<>();
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Resource> file : resources.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = file.getKey().withPath(path.substring("recipe/".length(), path.length() - 5));
            try (Reader reader = file.getValue().openAsReader()) {
                DataResult<Recipe<?>> r = Recipe.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), JsonParser.parseReader(reader));
                if (r instanceof DataResult.Error<Recipe<?>> e) errors.add("Couldn't parse recipe " + id + ": " + e.message());
                else recipes.add(new RecipeHolder<>(id, r.getOrThrow()));
            } catch (Exception e) {
                errors.add("Couldn't read recipe " + id + ": " + e);
            }
        }
        replaceRecipes(recipes);
        return errors;
    }

    /** Replaces every recipe (what a data-pack reload does). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> r : recipes) map.put(r.id(), r);
        this.byName = Collections.unmodifiableMap(map);
    }

    public Collection<RecipeHolder<?>> getRecipes() { return byName.values(); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return byName.values().stream().filter(h -> h.value().getType() == type).map(h -> (RecipeHolder<T>) h).toList();
    }

    /** The first recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getAllRecipesFor(type).stream().filter(h -> h.value().matches(input, level)).findFirst();
    }
}
