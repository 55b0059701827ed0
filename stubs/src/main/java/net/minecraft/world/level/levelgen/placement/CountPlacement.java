// Stand-in for Minecraft's CountPlacement (1.21.1 API): the placement the mod's placed features name.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;

/** The position repeated a sampled number of times. */
public class CountPlacement extends PlacementModifier {
    public static final MapCodec<CountPlacement> CODEC = IntProvider.codec(0, 256).fieldOf("count").xmap(CountPlacement::new, p -> p.count);
    private final IntProvider count;

    public CountPlacement(IntProvider count) { this.count = count; }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        return IntStream.range(0, count.sample(random)).mapToObj(i -> pos);
    }

    @Override protected MapCodec<? extends PlacementModifier> codec() { return CODEC; }
}
