package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;

import net.lorrotix.berksheeplesson.block.IslandPlants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Replaces the vanilla grass, ferns, bushes and mushrooms of a chunk that stand on island ground
 * with the plants of that ground's family, through {@link IslandPlants#swapAt}. Patches where the
 * noise keeps vanilla stay as they are.
 */
public class IslandPlantSwapFeature extends Feature<NoneFeatureConfiguration> {

    public IslandPlantSwapFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        ChunkPos chunk = new ChunkPos(context.origin());
        ChunkAccess access = level.getChunk(chunk.x, chunk.z);
        boolean modified = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int sectionIndex = 0; sectionIndex < access.getSectionsCount(); sectionIndex++) {
            LevelChunkSection section = access.getSection(sectionIndex);
            // The palette check skips sections holding none of the plants without reading each
            // block; it may report one that isn't there, so each block is still checked.
            if (section.hasOnlyAir() || !section.getStates().maybeHas(IslandPlants::isVanillaPlant)) {
                continue;
            }
            int sectionY = SectionPos.sectionToBlockCoord(access.getMinSection() + sectionIndex);
            // Bottom up, so a double plant's lower half is swapped before its upper half; both
            // read the same ground and noise, so they always agree.
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (!IslandPlants.isVanillaPlant(state)) continue;
                        cursor.set(chunk.getMinBlockX() + x, sectionY + y, chunk.getMinBlockZ() + z);
                        modified |= IslandPlants.swapAt(level, cursor.immutable(), state);
                    }
                }
            }
        }
        // True only if at least one plant was replaced.
        return modified;
    }
}
