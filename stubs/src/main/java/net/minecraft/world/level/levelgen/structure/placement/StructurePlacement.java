// Stand-in for Minecraft's StructurePlacement (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class StructurePlacement {
    /** A placement in data: its type's id under "type", the rest read by that type's codec. */
    public static final Codec<StructurePlacement> CODEC = Codec.lazyInitialized(() -> net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_PLACEMENT.byNameCodec()
            .dispatch("type", StructurePlacement::type, StructurePlacementType::codec));
    private final Vec3i locateOffset;
    private final FrequencyReductionMethod frequencyReductionMethod;
    private final float frequency;
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected static <S extends StructurePlacement> Products.P5<RecordCodecBuilder.Mu<S>, Vec3i, FrequencyReductionMethod, Float, Integer, Optional<ExclusionZone>> placementCodec(RecordCodecBuilder.Instance<S> i) {
        // Minecraft limits locate_offset to three values within 16 of zero and requires a
        // non-negative salt. This stub takes any list, throws on fewer than three values, and
        // accepts a negative salt.
        return i.group(
                Codec.INT.listOf().xmap(l -> new Vec3i(l.get(0), l.get(1), l.get(2)), v -> List.of(v.getX(), v.getY(), v.getZ()))
                        .optionalFieldOf("locate_offset", new Vec3i(0, 0, 0)).forGetter(StructurePlacement::locateOffset),
                FrequencyReductionMethod.CODEC.optionalFieldOf("frequency_reduction_method", FrequencyReductionMethod.DEFAULT).forGetter(StructurePlacement::frequencyReductionMethod),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(StructurePlacement::frequency),
                Codec.INT.fieldOf("salt").forGetter(StructurePlacement::salt),
                ExclusionZone.CODEC.optionalFieldOf("exclusion_zone").forGetter(StructurePlacement::exclusionZone));
    }

    protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency, int salt, Optional<ExclusionZone> exclusionZone) {
        this.locateOffset = locateOffset;
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    protected Vec3i locateOffset() { return locateOffset; }
    protected FrequencyReductionMethod frequencyReductionMethod() { return frequencyReductionMethod; }
    protected float frequency() { return frequency; }
    protected int salt() { return salt; }
    protected Optional<ExclusionZone> exclusionZone() { return exclusionZone; }

    /** Whether a structure of the set may start in this chunk: the placement's own test, then its frequency. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z) {
        // The frequency reduction method is never consulted, so every method rolls the same single
        // float, and the exclusion zone is never checked. Minecraft picks the roll by method and
        // rejects chunks within chunk_count of the other set's starts.
        if (!isPlacementChunk(state, x, z)) return false;
        if (frequency >= 1.0F) return true;
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(state.getLevelSeed(), x, z, salt);
        return random.nextFloat() < frequency;
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z);

    public abstract StructurePlacementType<?> type();

    public enum FrequencyReductionMethod implements StringRepresentable {
        DEFAULT("default"), LEGACY_TYPE_1("legacy_type_1"), LEGACY_TYPE_2("legacy_type_2"), LEGACY_TYPE_3("legacy_type_3");

        public static final Codec<FrequencyReductionMethod> CODEC = StringRepresentable.fromEnum(FrequencyReductionMethod::values);
        private final String name;

        FrequencyReductionMethod(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }
    }

    public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
        public static final Codec<ExclusionZone> CODEC = RecordCodecBuilder.create(i -> i.group(
                StructureSet.CODEC.fieldOf("other_set").forGetter(ExclusionZone::otherSet),
                Codec.intRange(1, 16).fieldOf("chunk_count").forGetter(ExclusionZone::chunkCount)
        ).apply(i, ExclusionZone::new));
    }
}
