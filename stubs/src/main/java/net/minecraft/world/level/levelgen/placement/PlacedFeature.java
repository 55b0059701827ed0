// Stand-in for Minecraft's PlacedFeature (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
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
    public static final Codec<PlacedFeature> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ConfiguredFeature.CODEC.fieldOf("feature").forGetter(PlacedFeature::feature),
            PlacementModifier.CODEC.listOf().fieldOf("placement").forGetter(PlacedFeature::placement)).apply(i, PlacedFeature::new));
    public static final Codec<Holder<PlacedFeature>> CODEC = RegistryFileCodec.create(Registries.PLACED_FEATURE, DIRECT_CODEC);
    public static final Codec<HolderSet<PlacedFeature>> LIST_CODEC = RegistryCodecs.homogeneousList(Registries.PLACED_FEATURE, DIRECT_CODEC);
    public static final Codec<List<HolderSet<PlacedFeature>>> LIST_OF_LISTS_CODEC = LIST_CODEC.listOf();
    public Stream<ConfiguredFeature<?, ?>> getFeatures() { return feature.value().getFeatures(); }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        // Minecraft's place passes an empty top feature here and gives Optional.of(this) only from
        // placeWithBiomeCheck, so in this stub every modifier sees the placed feature as the top
        // feature.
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
