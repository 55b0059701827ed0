/*
 * Config is decoded by CODEC, with empty defaults for the mixes and variants. place applies it to
 * every column of the chunk whose top block sits in one of the configured biomes. Each such column
 * is walked from its ocean-floor top down to just above the minimum build height. Each block's
 * replacement is chosen in a fixed priority: the variants map, then beach, then top, then soil,
 * then stone with its mix. The patch and lump noise fields exist only when their mix is
 * configured, and when a field is null its branch is switched off. The feature reports success
 * when at least one block changed.
 */
package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Reworks the ground of columns in the configured biomes: configured block variants are swapped,
 * shores near sea level become the beach block, grass, podzol, mycelium and surface dirt become the
 * top block (with noise patches of the top mix), other dirt becomes the soil and overworld stone
 * other than tuff becomes the stone (deep stone below zero, with noise lumps of the stone mix).
 */
public class IslandGroundFeature extends Feature<IslandGroundFeature.Config> {

    /**
     * Only soil and stone are required. top, beach and deep stone are optional, and their rules
     * are skipped when they are absent.
     */
    public record Config(HolderSet<Biome> biomes, Optional<BlockState> top, BlockState soil,
                         BlockState stone, Optional<BlockState> beach, Optional<BlockState> deepStone,
                         Optional<BlockState> topMix, float topMixShare, Map<Block, BlockState> variants,
                         List<BlockState> stoneMix, float stoneMixShare) implements FeatureConfiguration {
        /**
         * The codec bounds both shares to 0..1, so the thresholds computed in place stay between
         * 0.6 and -0.6.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes),
                BlockState.CODEC.optionalFieldOf("top").forGetter(Config::top),
                BlockState.CODEC.fieldOf("soil").forGetter(Config::soil),
                BlockState.CODEC.fieldOf("stone").forGetter(Config::stone),
                BlockState.CODEC.optionalFieldOf("beach").forGetter(Config::beach),
                BlockState.CODEC.optionalFieldOf("deep_stone").forGetter(Config::deepStone),
                BlockState.CODEC.optionalFieldOf("top_mix").forGetter(Config::topMix),
                Codec.floatRange(0, 1).optionalFieldOf("top_mix_share", 0f).forGetter(Config::topMixShare),
                Codec.unboundedMap(BuiltInRegistries.BLOCK.byNameCodec(), BlockState.CODEC)
                        .optionalFieldOf("variants", Map.of()).forGetter(Config::variants),
                BlockState.CODEC.listOf().optionalFieldOf("stone_mix", List.of())
                        .forGetter(Config::stoneMix),
                Codec.floatRange(0, 1).optionalFieldOf("stone_mix_share", 0f)
                        .forGetter(Config::stoneMixShare))
                .apply(instance, Config::new));
    }

    public IslandGroundFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config config = context.config();
        ChunkPos chunk = new ChunkPos(context.origin());
        int sea = context.chunkGenerator().getSeaLevel();
        int bottom = level.getMinBuildHeight();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        boolean any = false;
        // Noise patches of the top mix on the surface; a higher share lowers the threshold.
        SimplexNoise patches = config.topMix().isEmpty() ? null
                : new SimplexNoise(new XoroshiroRandomSource(level.getSeed() ^ 0x6A7E1L));
        // Share 0 gives 0.6, so only noise peaks become patches; share 0.5 gives 0, and share 1
        // gives -0.6, which covers most of the surface.
        double mixAbove = 0.6 - 1.2 * config.topMixShare();
        // Noise lumps of the stone mix; a second noise field picks which mix entry a lump uses.
        SimplexNoise lumps = null;
        SimplexNoise which = null;
        if (!config.stoneMix().isEmpty()) {
            // Each noise field XORs the world seed with its own constant, so the fields differ
            // from one another yet are the same in every chunk.
            lumps = new SimplexNoise(new XoroshiroRandomSource(level.getSeed() ^ 0x570E3L));
            which = new SimplexNoise(new XoroshiroRandomSource(level.getSeed() ^ 0x3A1C5L));
        }
        // Same mapping as mixAbove, applied to the stone lumps.
        double stoneAbove = 0.6 - 1.2 * config.stoneMixShare();

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                // Only columns whose top block lies in one of the configured biomes.
                int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
                // The biome is sampled once per column, at its top block, and the whole column
                // below is reworked on that basis.
                if (!config.biomes().contains(level.getBiome(at.set(x, top, z)))) continue;
                // e.g. with sea level 63, columns whose top lies from 60 to 65 are shore columns.
                boolean wet = config.beach().isPresent() && top <= sea + 2 && top >= sea - 3;
                // The loop stops above bottom, so the lowest build layer is never changed.
                for (int y = top; y > bottom; y--) {
                    BlockState state = level.getBlockState(at.set(x, y, z));
                    // A variant entry wins over every other rule, at any depth and in shore
                    // columns too.
                    BlockState next = config.variants().get(state.getBlock());
                    if (next == null) {
                        // Beach replaces only the top three layers of a shore column.
                        if (wet && y > top - 3 && (state.is(BlockTags.DIRT)
                                || state.is(BlockTags.SAND)
                                || state.is(Blocks.GRAVEL)
                                || state.is(BlockTags.BASE_STONE_OVERWORLD))) {
                            next = config.beach().get();
                        } else if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL)
                                || state.is(Blocks.MYCELIUM)
                                || (y == top && patches != null && config.top().isPresent()
                                        && state == config.top().get())
                                || (y == top && config.top().isPresent()
                                        && (state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                                        || state.is(Blocks.ROOTED_DIRT)))) {
                            // Grass, podzol and mycelium are replaced at any depth, and dirt only
                            // at the surface. An existing top block at the surface also enters
                            // this branch when patches exist, so it can still receive the mix.
                            // With no top configured, next stays null and the block is kept.
                            next = config.top().orElse(null);
                            // On the surface, the top mix replaces the top block inside noise patches.
                            if (patches != null && y == top
                                    && patches.getValue(x / 5.0, z / 5.0) > mixAbove) {
                                next = config.topMix().get();
                            }
                        } else if (state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                                || state.is(Blocks.ROOTED_DIRT)) {
                            // Dirt below the surface, and also at the surface when no top is
                            // configured, becomes soil.
                            next = config.soil();
                        } else if (state.is(BlockTags.BASE_STONE_OVERWORLD)
                                && !state.is(Blocks.TUFF)) {
                            // Deep stone applies only below y 0 and the lumps only at or above 0,
                            // so the two never overlap. Tuff is left out of both.
                            next = y < 0 && config.deepStone().isPresent()
                                    ? config.deepStone().get() : config.stone();
                            // At or above zero, stone inside a noise lump becomes one of the stone mix.
                            if (lumps != null && y >= 0
                                    && lumps.getValue(x / 14.0, y / 6.0, z / 14.0) > stoneAbove) {
                                // pick maps the noise from about -1..1 onto 0..1; e.g. a value of
                                // 0.2 gives 0.6, which with three entries selects index 1.
                                double pick = (which.getValue(x / 40.0, y / 20.0, z / 40.0) + 1) / 2;
                                List<BlockState> mix = config.stoneMix();
                                // The clamp keeps the index in range when pick reaches 1 or falls
                                // outside 0..1.
                                next = mix.get(Math.max(0, Math.min(mix.size() - 1,
                                        (int) (pick * mix.size()))));
                            }
                        }
                    }
                    // Block states are shared instances, so the reference comparison skips blocks
                    // that already match, and any stays false when nothing changes.
                    if (next != null && next != state) {
                        level.setBlock(at, next, Block.UPDATE_CLIENTS);
                        any = true;
                    }
                }
            }
        }
        return any;
    }
}
