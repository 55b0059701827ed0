// Stand-in for Minecraft's MobSpawnSettings (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    /** A biome file's spawners: the spawner list of each category named (spawn costs are not read). */
    public static final MapCodec<MobSpawnSettings> CODEC = Codec.unboundedMap(MobCategory.CODEC, SpawnerData.CODEC.listOf()).optionalFieldOf("spawners", Map.of())
            .xmap(m -> new MobSpawnSettings(new java.util.HashMap<>(m)), s -> s.spawners);
    private final Map<MobCategory, List<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    /** The spawners of one category (empty when none). */
    public List<SpawnerData> getMobs(MobCategory category) { return spawners.getOrDefault(category, List.of()); }

    public static class SpawnerData {
        /**
         * Reads minCount above maxCount without error, unlike the game's codec, which rejects such
         * a spawner.
         */
        public static final Codec<SpawnerData> CODEC = RecordCodecBuilder.create(i -> i.group(
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("type").forGetter(s -> s.type),
                Codec.INT.fieldOf("weight").forGetter(s -> s.weight),
                Codec.INT.fieldOf("minCount").forGetter(s -> s.minCount),
                Codec.INT.fieldOf("maxCount").forGetter(s -> s.maxCount)
        ).apply(i, SpawnerData::new));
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
