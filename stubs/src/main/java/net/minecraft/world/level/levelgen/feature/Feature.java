// Stand-in for Minecraft's Feature (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    /**
     * Unlike the game's FLOWER, this one is not put in the feature registry.
     */
    public static final Feature<RandomPatchConfiguration> FLOWER = new RandomPatchFeature();
    public static final Feature<NoneFeatureConfiguration> SEAGRASS = new Unplaced<>("seagrass");
    public static final Feature<NoneFeatureConfiguration> KELP = new Unplaced<>("kelp");
    public static final Feature<NoneFeatureConfiguration> SEA_PICKLE = new Unplaced<>("sea_pickle");
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration> TREE = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.FEATURE, "tree", new TreeFeature(net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration.CODEC));
    private final MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec.fieldOf("config").xmap(c -> new ConfiguredFeature<>(this, c), ConfiguredFeature::config);
    }

    public MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec() { return configuredCodec; }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    /**
     * The game's version first asks the level whether the origin may be written and returns false
     * if not; here placement always goes ahead.
     */
    public boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(Optional.empty(), level, generator, random, origin, config));
    }

    private static final class RandomPatchFeature extends Feature<RandomPatchConfiguration> {
        RandomPatchFeature() {
            // Decoding a flower config throws, whereas the game reads random patch configs from
            // files.
            super(Codec.unit(() -> { throw new UnsupportedOperationException("random patch configurations are built in code"); }));
        }

        @Override public boolean place(FeaturePlaceContext<RandomPatchConfiguration> context) {
            RandomPatchConfiguration config = context.config();
            RandomSource random = context.random();
            BlockPos origin = context.origin();
            int placed = 0;
            int xz = config.xzSpread() + 1, y = config.ySpread() + 1;
            for (int i = 0; i < config.tries(); i++) {
                BlockPos at = origin.offset(random.nextInt(xz) - random.nextInt(xz), random.nextInt(y) - random.nextInt(y), random.nextInt(xz) - random.nextInt(xz));
                if (config.feature().value().place(context.level(), context.chunkGenerator(), random, at)) placed++;
            }
            return placed > 0;
        }
    }

    /** Vanilla features the mod only compares against: the stand-in has no placement for them. */
    private static final class Unplaced<FC extends FeatureConfiguration> extends Feature<FC> {
        private final String name;

        Unplaced(String name) {
            super(Codec.unit(() -> { throw new UnsupportedOperationException(name + " has no configuration in the stand-in"); }));
            this.name = name;
        }

        @Override public boolean place(FeaturePlaceContext<FC> context) {
            throw new UnsupportedOperationException("The stand-in does not place minecraft:" + name);
        }
    }
}
