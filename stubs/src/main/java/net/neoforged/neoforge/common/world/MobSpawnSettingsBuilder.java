// Stand-in for net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** A biome's spawn table while biome modifiers edit it. */
public class MobSpawnSettingsBuilder {
    private final Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory c : MobCategory.values()) {
            if (!original.getMobs(c).isEmpty()) spawners.put(c, new ArrayList<>(original.getMobs(c)));
        }
    }

    public MobSpawnSettingsBuilder addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data) {
        spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(data);
        return this;
    }

    /**
     * Read-only view here, empty for an unset category; NeoForge returns the builder's live list,
     * which modifiers can edit.
     */
    public List<MobSpawnSettings.SpawnerData> getSpawner(MobCategory type) {
        return Collections.unmodifiableList(spawners.getOrDefault(type, List.of()));
    }

    public MobSpawnSettings build() {
        Map<MobCategory, List<MobSpawnSettings.SpawnerData>> out = new EnumMap<>(MobCategory.class);
        spawners.forEach((c, l) -> out.put(c, List.copyOf(l)));
        return new MobSpawnSettings(out);
    }
}
