// Stand-in for net.neoforged.neoforge.common.loot.LootModifierManager (NeoForge 21.1): the global loot modifiers the data names.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * data/neoforge/loot_modifiers/global_loot_modifiers.json lists modifier ids ("entries", every pack's copies added
 * up unless one has "replace": true); each id names data/<ns>/loot_modifiers/<path>.json, read with the codec
 * its "type" names. After a table rolls, each modifier in list order gets the loot.
 */
public class LootModifierManager {
    private static final ResourceLocation LIST = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");
    private final Map<ResourceLocation, IGlobalLootModifier> modifiers = new LinkedHashMap<>();

    public List<String> load(MultiPackResourceManager resources, HolderLookup.Provider registries) {
        List<String> errors = new ArrayList<>();
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (Resource r : resources.listResourceStacks("loot_modifiers", LIST::equals).getOrDefault(LIST, List.of())) {
            try (Reader reader = r.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) ids.clear();
                // An id that is already listed keeps its first position here, so a later pack
                // naming it again does not change the apply order; NeoForge removes and re-adds
                // such an id, which moves it to the end.
                for (JsonElement e : json.getAsJsonArray("entries")) ids.add(ResourceLocation.parse(e.getAsString()));
            } catch (Exception e) {
                errors.add("Couldn't read " + LIST + ": " + e);
            }
        }
        modifiers.clear();
        for (ResourceLocation id : ids) {
            Optional<Resource> file = resources.getResource(id.withPath("loot_modifiers/" + id.getPath() + ".json"));
            if (file.isEmpty()) {
                errors.add("Missing loot modifier " + id);
                continue;
            }
            try (Reader reader = file.get().openAsReader()) {
                DataResult<IGlobalLootModifier> m = IGlobalLootModifier.DIRECT_CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), JsonParser.parseReader(reader));
                if (m instanceof DataResult.Error<IGlobalLootModifier> e) errors.add("Couldn't parse loot modifier " + id + ": " + e.message());
                else modifiers.put(id, m.getOrThrow());
            } catch (Exception e) {
                errors.add("Couldn't read loot modifier " + id + ": " + e);
            }
        }
        return errors;
    }

    /** The loaded modifiers by id, in the order they apply. */
    public Map<ResourceLocation, IGlobalLootModifier> getAllLootMods() { return modifiers; }

    public ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> loot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier m : modifiers.values()) loot = m.apply(loot, context);
        return loot;
    }
}
