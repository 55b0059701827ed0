// Stand-in for Minecraft's RandomSpreadStructurePlacement (1.21.1 API): the placement the mod's structure sets name.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/** One start a square region of {@code spacing} chunks, at a seeded spot at least {@code separation} from the next region's. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    /**
     * Minecraft also reads an optional "spread_type" and rejects data where spacing is not larger
     * than separation. Here such data decodes, and then isPlacementChunk throws on spacing 0 or a
     * range of 0 or less.
     */
    public static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(i -> placementCodec(i)
            .and(i.group(Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
                    Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation)))
            .apply(i, RandomSpreadStructurePlacement::new));
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(Vec3i locateOffset, FrequencyReductionMethod method, float frequency, int salt,
                                          Optional<ExclusionZone> exclusionZone, int spacing, int separation) {
        super(locateOffset, method, frequency, salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() { return spacing; }
    public int separation() { return separation; }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        int regionX = Math.floorDiv(x, spacing), regionZ = Math.floorDiv(z, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(state.getLevelSeed(), regionX, regionZ, salt());
        // The offset here is always drawn uniformly with nextInt(range), which matches only the
        // linear spread type. Minecraft can also use a triangular spread.
        int range = spacing - separation;
        return x == regionX * spacing + random.nextInt(range) && z == regionZ * spacing + random.nextInt(range);
    }

    @Override
    public StructurePlacementType<?> type() { return StructurePlacementType.RANDOM_SPREAD; }
}
