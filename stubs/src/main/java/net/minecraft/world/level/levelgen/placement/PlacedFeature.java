// Stand-in for Minecraft's PlacedFeature (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    public Stream<ConfiguredFeature<?, ?>> getFeatures() { return feature.value().getFeatures(); }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        PlacementContext context = new PlacementContext(level, generator, Optional.of(this));
        for (PlacementModifier modifier : placement) {
            positions = positions.flatMap(p -> modifier.getPositions(context, random, p));
        }
        ConfiguredFeature<?, ?> configured = feature.value();
        boolean any = false;
        for (BlockPos pos : positions.toList()) {
            if (configured.place(level, generator, random, pos)) any = true;
        }
        return any;
    }
}
