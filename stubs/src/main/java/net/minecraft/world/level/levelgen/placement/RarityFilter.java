// Stand-in for Minecraft's RarityFilter (1.21.1 API): the placement the mod's placed features name.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Keeps the position once in {@code chance} tries. */
public class RarityFilter extends PlacementModifier {
    public static final MapCodec<RarityFilter> CODEC = Codec.intRange(1, Integer.MAX_VALUE).fieldOf("chance").xmap(RarityFilter::new, p -> p.chance);
    private final int chance;

    public RarityFilter(int chance) { this.chance = chance; }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        return random.nextFloat() < 1.0F / chance ? Stream.of(pos) : Stream.empty();
    }

    @Override protected MapCodec<? extends PlacementModifier> codec() { return CODEC; }
}
