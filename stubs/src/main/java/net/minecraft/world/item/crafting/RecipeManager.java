// Stand-in for Minecraft's RecipeManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public RecipeManager(HolderLookup.Provider registries) {}

    /** Replaces every recipe (what a data-pack reload does). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> r : recipes) map.put(r.id(), r);
        this.byName = Collections.unmodifiableMap(map);
    }

    public Collection<RecipeHolder<?>> getRecipes() { return byName.values(); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }
}
