// Stand-in for Minecraft's ReloadableServerRegistries (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** Reads data/<ns>/loot_table/**.json into the loot-table registry; returns the errors (a bad file is left out). */
    public static List<String> loadLootTables(ResourceManager resources, RegistryAccess registries) {
        // The game has no such method: it reads loot tables during its reload of server data and
        // logs a file it can't parse. This method instead parses the files at once, on the calling
        // thread, and registers them into the registry it is given. It returns the error texts
        // rather than logging them.
        List<String> errors = new ArrayList<>();
        MappedRegistry<LootTable> tables = (MappedRegistry<LootTable>) registries.registryOrThrow(Registries.LOOT_TABLE);
        for (Map.Entry<ResourceLocation, Resource> file : resources.listResources("loot_table", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = file.getKey().withPath(path.substring("loot_table/".length(), path.length() - 5));
            try (Reader reader = file.getValue().openAsReader()) {
                DataResult<LootTable> table = LootTable.DIRECT_CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), JsonParser.parseReader(reader));
                if (table instanceof DataResult.Error<LootTable> e) {
                    errors.add("Couldn't parse loot table " + id + ": " + e.message());
                    continue;
                }
                table.getOrThrow().setLootTableId(id);
                tables.register(ResourceKey.create(Registries.LOOT_TABLE, id), table.getOrThrow());
            } catch (Exception e) {
                errors.add("Couldn't read loot table " + id + ": " + e);
            }
        }
        return errors;
    }

    public static class Holder {
        private final RegistryAccess.Frozen registries;

        public Holder(RegistryAccess.Frozen registries) { this.registries = registries; }

        public RegistryAccess.Frozen get() { return registries; }
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return registries.registry(Registries.LOOT_TABLE).flatMap(r -> r.getOptional(key)).orElse(LootTable.EMPTY);
        }
    }
}
