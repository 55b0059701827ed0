// Stand-in for Minecraft's HeightRangePlacement (1.21.1 API): the placement the mod's placed features name.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Sets the height to one drawn evenly between two absolute heights ({@code uniform}). */
public class HeightRangePlacement extends PlacementModifier {
    private static final Codec<Integer> ABSOLUTE = Codec.INT.fieldOf("absolute").codec();
    private record Range(int min, int max) {
        static final Codec<Range> CODEC = RecordCodecBuilder.create(i -> i.group(
                ABSOLUTE.fieldOf("min_inclusive").forGetter(Range::min),
                ABSOLUTE.fieldOf("max_inclusive").forGetter(Range::max)).apply(i, Range::new));
    }
    /**
     * Only absolute bounds decode; the game's height provider also takes anchors from the world's
     * bottom or top, and other distributions.
     */
    public static final MapCodec<HeightRangePlacement> CODEC = Range.CODEC.fieldOf("height").xmap(HeightRangePlacement::new, p -> p.range);
    private final Range range;

    private HeightRangePlacement(Range range) { this.range = range; }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        return Stream.of(new BlockPos(pos.getX(), range.min + random.nextInt(range.max - range.min + 1), pos.getZ()));
    }

    @Override protected MapCodec<? extends PlacementModifier> codec() { return CODEC; }
}
