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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Biome-aware cave stone with an optional vein mix. Walks each column from the ocean floor down and, inside
 * the configured biomes, swaps blocks:
 *
 * <ul>
 *   <li><b>Variants</b> — block-for-block swaps from {@code variants}, applied first.</li>
 *   <li><b>The stone itself</b> — {@code stone} above {@code y = 0}, {@code deep_stone} below (when set),
 *       touching only {@code minecraft:base_stone_overworld}.</li>
 *   <li><b>The vein</b> — when {@code stone_mix} is set, a coarse 3-D simplex field marks lumps of the
 *       cave that become one of the mix entries instead, a second, broader field picking which one.
 *       {@code stone_mix_share} sets how much of the cave the lumps may cover.</li>
 * </ul>
 */
public class CaveStoneFeature extends Feature<CaveStoneFeature.Config> {

    /**
     * @param biomes          biomes this applies to
     * @param stone           the stone above {@code y = 0}, or empty to leave it
     * @param deepStone       the stone below {@code y = 0}; empty = {@code stone} all the way down
     * @param variants        block-for-block swaps; a variant wins over the plain base-stone swap for that block
     * @param stoneMix        alternate stones a lump of the cave can become; empty = no veins
     * @param stoneMixShare   how much of the cave the mix may take, from 0 (only the noise field's peaks)
     *                        to 1 (most of it)
     */
    public record Config(HolderSet<Biome> biomes, Optional<BlockState> stone, Optional<BlockState> deepStone,
                         Map<Block, BlockState> variants, List<BlockState> stoneMix,
                         float stoneMixShare) implements FeatureConfiguration {
        /**
         * A missing share reads as 0, and values outside 0 to 1 are rejected. Missing variants or
         * mix read as empty.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes),
                BlockState.CODEC.optionalFieldOf("stone").forGetter(Config::stone),
                BlockState.CODEC.optionalFieldOf("deep_stone").forGetter(Config::deepStone),
                Codec.unboundedMap(BuiltInRegistries.BLOCK.byNameCodec(), BlockState.CODEC)
                        .optionalFieldOf("variants", Map.of()).forGetter(Config::variants),
                BlockState.CODEC.listOf().optionalFieldOf("stone_mix", List.of()).forGetter(Config::stoneMix),
                Codec.floatRange(0, 1).optionalFieldOf("stone_mix_share", 0f)
                        .forGetter(Config::stoneMixShare)
        ).apply(i, Config::new));
    }

    public CaveStoneFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config cfg = context.config();
        ChunkPos chunk = new ChunkPos(context.origin());
        int bottom = level.getMinBuildHeight();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // the vein fields are seeded from the world seed so veins run on across chunks; only built when
        // this entry carries a mix.
        SimplexNoise field = null, band = null;
        if (!cfg.stoneMix().isEmpty()) {
            // Each field XORs the world seed with a different constant, so the two fields differ
            // but stay the same for every chunk.
            field = new SimplexNoise(new XoroshiroRandomSource(level.getSeed() ^ 0xCA7E5L));
            band = new SimplexNoise(new XoroshiroRandomSource(level.getSeed() ^ 0x5C0B1L));
        }
        // at share=0 the gate sits at +0.6, so only the field's peaks clear it; it opens down to -0.6 at
        // share=1.
        double gate = 0.6 - 1.2 * cfg.stoneMixShare();
        boolean any = false;

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                // top is the topmost block of the seabed, one below the heightmap value.
                int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
                boolean inCave = false;
                // The loop stops above the minimum build height, so the bottom row is never
                // touched.
                for (int y = top; y > bottom; y--) {
                    // biomes are stored in four-block cells, so re-sample only once per cell
                    if (y == top || (y & 3) == 3) {
                        inCave = cfg.biomes().contains(level.getBiome(m.set(x, y, z)));
                    }
                    if (!inCave) continue;
                    BlockState current = level.getBlockState(m.set(x, y, z));
                    // Variants apply to any block, not only base stone, and take precedence over
                    // the stone swap.
                    BlockState swap = cfg.variants().get(current.getBlock());
                    if (swap == null && current.is(BlockTags.BASE_STONE_OVERWORLD)) {
                        // Below zero with no deep stone set, the plain stone is used. With neither
                        // set, swap stays null.
                        swap = y < 0 && cfg.deepStone().isPresent() ? cfg.deepStone().get() : cfg.stone().orElse(null);
                        // inside a lump of the vein field, the broader band field picks the mix entry
                        if (field != null && field.getValue(x / 14.0, y / 6.0, z / 14.0) > gate) {
                            double w = band.getValue(x / 40.0, y / 20.0, z / 40.0);
                            List<BlockState> mix = cfg.stoneMix();
                            // Maps w from [-1, 1] to an index. With three entries, w = 0 gives
                            // 1.5, truncated to 1. The clamp catches w = 1, which would give an
                            // index equal to the size.
                            int pick = Math.max(0, Math.min(mix.size() - 1, (int) (((w + 1) / 2) * mix.size())));
                            swap = mix.get(pick);
                        }
                    }
                    // States are shared instances, so a reference check skips rewriting a block
                    // that is already right.
                    if (swap != null && swap != current) {
                        // m still points at (x, y, z) from the read above.
                        level.setBlock(m, swap, Block.UPDATE_CLIENTS);
                        any = true;
                    }
                }
            }
        }
        return any;
    }
}
