// Stand-in for Minecraft's MobSpawnSettings (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    /** The spawners of one category (empty when none). */
    public List<SpawnerData> getMobs(MobCategory category) { return spawners.getOrDefault(category, List.of()); }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;
        private final int weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        public net.minecraft.util.random.Weight getWeight() { return net.minecraft.util.random.Weight.of(weight); }

        @Override public String toString() { return type + "*(" + minCount + "-" + maxCount + "):" + weight; }
    }
}
