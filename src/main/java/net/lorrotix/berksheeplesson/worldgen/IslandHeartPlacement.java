package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.reflect.Field;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;

/**
 * Structure placement for the island heart: a chunk qualifies when the level's
 * {@link IslandSeaBiomeSource} reports it as an island heart for the given {@code chance} and salt.
 */
public class IslandHeartPlacement extends StructurePlacement {

    /**
     * chance is the only field added to the standard placement fields, and it is limited to [0,
     * 1].
     */
    public static final MapCodec<IslandHeartPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> placementCodec(instance)
            .and(Codec.floatRange(0.0f, 1.0f).fieldOf("chance").forGetter(IslandHeartPlacement::chance))
            .apply(instance, IslandHeartPlacement::new));

    private final float chance;
    @Nullable
    private static volatile Field biomeSourceField;

    public IslandHeartPlacement(Vec3i locateOffset, FrequencyReductionMethod method, float frequency, int salt,
                                Optional<ExclusionZone> exclusion, float chance) {
        super(locateOffset, method, frequency, salt, exclusion);
        this.chance = chance;
    }

    public float chance() {
        return chance;
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        // A null result also fails instanceof, so a failed lookup places nothing.
        if (!(biomeSourceOf(state) instanceof IslandSeaBiomeSource source)) {
            // Any other biome source has no island hearts.
            return false;
        }
        return source.isIslandHeart(x, z, state.randomState().sampler(), chance, salt());
    }

    /**
     * Reads the biome source out of the state by reflection, using the first declared field of type
     * {@link BiomeSource} and caching it. Returns null if no such field exists or it cannot be read.
     */
    @Nullable
    private static BiomeSource biomeSourceOf(ChunkGeneratorStructureState state) {
        try {
            var field = biomeSourceField;
            if (field == null) {
                // If several fields match, the one taken depends on the order getDeclaredFields
                // returns, which Java does not specify.
                for (var f : ChunkGeneratorStructureState.class.getDeclaredFields()) {
                    if (BiomeSource.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        field = f;
                        break;
                    }
                }
                // Nothing is cached on failure, so each later call scans again.
                if (field == null) {
                    return null;
                }
                biomeSourceField = field;
            }
            return (BiomeSource) field.get(state);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public StructurePlacementType<?> type() {
        return ModStructures.ISLAND_HEART.get();
    }
}
