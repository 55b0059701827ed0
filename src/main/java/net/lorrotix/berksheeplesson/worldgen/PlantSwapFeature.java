/*
 * Scans the chunk holding the feature origin section by section from the bottom up to sea level,
 * replacing vanilla kelp and seagrass blocks with the blocks named in Config. A biome test per
 * column, done lazily and cached, limits the swap to the configured biome tag. swapped copies kelp
 * age and the tall seagrass half onto the new blocks. place returns true only when at least one
 * block was replaced.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Replaces vanilla kelp, kelp plant, seagrass and tall seagrass below sea level
 * with the configured blocks, keeping kelp age and tall seagrass half.
 *
 * <p>Only columns whose biome just below sea level is in the configured tag are
 * changed.
 */
public class PlantSwapFeature extends Feature<PlantSwapFeature.Config> {

    public record Config(TagKey<Biome> biomes,
                         Block kelp, Block kelpPlant,
                         Block seagrass, Block tallSeagrass) implements FeatureConfiguration {
        /**
         * Data field names are snake_case, such as kelp_plant and tall_seagrass, while the record
         * components are camelCase; blocks are looked up by registry name.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                TagKey.codec(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes),
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("kelp").forGetter(Config::kelp),
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("kelp_plant").forGetter(Config::kelpPlant),
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("seagrass").forGetter(Config::seagrass),
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("tall_seagrass").forGetter(Config::tallSeagrass)
        ).apply(instance, Config::new));
    }

    public PlantSwapFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config cfg = context.config();
        // Works on the whole chunk containing the origin rather than an area around it, so one
        // placement covers all 256 columns.
        ChunkPos chunk = new ChunkPos(context.origin());
        int seaLevel = context.chunkGenerator().getSeaLevel();

        ChunkAccess access = level.getChunk(chunk.x, chunk.z);
        // Per-column cache of the biome test, indexed x * 16 + z (0 to 255); null means not yet
        // looked up, so each column queries the biome at most once per call however many plants it
        // holds.
        Boolean[] inBiomes = new Boolean[256];
        boolean modified = false;
        // One mutable position is reused for both the biome lookup and setBlock instead of
        // allocating one per block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int sectionIndex = 0; sectionIndex < access.getSectionsCount(); sectionIndex++) {
            LevelChunkSection section = access.getSection(sectionIndex);
            // Block Y of the section's bottom; for example, min section -4 and index 0 give -64.
            int sectionY = SectionPos.sectionToBlockCoord(access.getMinSection() + sectionIndex);
            if (sectionY >= seaLevel) break; // sections only get higher from here
            // maybeHas tests the section palette, skipping sections with no plant state at all; it
            // can report a state that is no longer placed, so each block is still checked with
            // isPlant.
            if (section.hasOnlyAir() || !section.getStates().maybeHas(PlantSwapFeature::isPlant)) {
                continue;
            }
            // The sectionY + y < seaLevel bound stops partway through the section that spans sea
            // level; with sea level 63 and sectionY 48, y runs up to 14.
            for (int y = 0; y < 16 && sectionY + y < seaLevel; y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (!isPlant(state)) continue;
                        int column = x * 16 + z;
                        if (inBiomes[column] == null) {
                            // The biome is sampled at seaLevel - 1 whatever the plant's own depth,
                            // so every plant in a column is swapped or kept together.
                            inBiomes[column] = level.getBiome(cursor.set(
                                    chunk.getMinBlockX() + x, seaLevel - 1, chunk.getMinBlockZ() + z)).is(cfg.biomes());
                        }
                        if (!inBiomes[column]) continue;
                        BlockState replacement = swapped(state, cfg);
                        // swapped returns null only for non-plants, which isPlant has already
                        // filtered out.
                        if (replacement != null) {
                            // Flag UPDATE_CLIENTS sends the change to clients but leaves out the
                            // neighbour block update flag.
                            level.setBlock(cursor.set(chunk.getMinBlockX() + x, sectionY + y, chunk.getMinBlockZ() + z),
                                    replacement, Block.UPDATE_CLIENTS);
                            modified = true;
                        }
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Matches exactly the four vanilla blocks that swapped handles; used both as the palette
     * predicate and as the per-block filter.
     */
    private static boolean isPlant(BlockState state) {
        return state.is(Blocks.KELP) || state.is(Blocks.KELP_PLANT)
                || state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS);
    }

    /**
     * setValue throws if the configured kelp block lacks AGE or the configured tall seagrass lacks
     * HALF; kelp at age 12, for example, becomes the configured kelp at age 12.
     */
    private static BlockState swapped(BlockState state, Config cfg) {
        if (state.is(Blocks.KELP)) {
            return cfg.kelp().defaultBlockState().setValue(GrowingPlantHeadBlock.AGE, state.getValue(GrowingPlantHeadBlock.AGE));
        }
        // Kelp plant and seagrass carry no state to keep, so their default states are used.
        if (state.is(Blocks.KELP_PLANT)) return cfg.kelpPlant().defaultBlockState();
        if (state.is(Blocks.SEAGRASS)) return cfg.seagrass().defaultBlockState();
        if (state.is(Blocks.TALL_SEAGRASS)) {
            return cfg.tallSeagrass().defaultBlockState()
                    .setValue(TallSeagrassBlock.HALF, state.getValue(TallSeagrassBlock.HALF));
        }
        return null;
    }
}
