// Stand-in for Minecraft's ServerAdvancementManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Reads data/<ns>/advancement/**.json; returns the errors (a bad file is left out). */
    public List<String> load(ResourceManager resources) {
        List<String> errors = new ArrayList<>();
        advancements.clear();
        for (Map.Entry<ResourceLocation, Resource> file : resources.listResources("advancement", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = file.getKey().withPath(path.substring("advancement/".length(), path.length() - 5));
            try (Reader reader = file.getValue().openAsReader()) {
                // Parsing uses plain JSON ops, where the game uses the registries' serialization
                // context, and no advancement tree is built from the results.
                DataResult<Advancement> a = Advancement.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader));
                if (a instanceof DataResult.Error<Advancement> e) errors.add("Couldn't parse advancement " + id + ": " + e.message());
                else advancements.put(id, new AdvancementHolder(id, a.getOrThrow()));
            } catch (Exception e) {
                errors.add("Couldn't read advancement " + id + ": " + e);
            }
        }
        return errors;
    }

    @Nullable public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
