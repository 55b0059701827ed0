/*
 * On each server chunk load, scans the chunk's sections for TrackBlock states that report isMist
 * and asks the chunk for each one's block entity with immediate creation, so a mist block lacking
 * one gets it.
 */
package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * On server chunk load, makes sure every mist block in the chunk has its block entity, creating
 * any that are missing.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class MistUpgrade {
    private MistUpgrade() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        Level level = chunk.getLevel();
        if (level.isClientSide) return;

        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            // maybeHas checks the section's palette, which can list states no longer placed, so
            // passing here still needs the per-block test below.
            if (section.hasOnlyAir() || !section.maybeHas(MistUpgrade::isMist)) continue;

            // Turns the array index into a world Y: with the lowest section at -4, index 0 gives
            // section -4 and baseY -64.
            int baseY = SectionPos.sectionToBlockCoord(level.getSectionYFromSectionIndex(index));
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (!isMist(section.getBlockState(x, y, z))) continue;
                        // Adds the chunk's origin to the local x and z: in chunk (2, 3), x = 5 and
                        // z = 0 map to world x 37 and z 48.
                        BlockPos pos = chunk.getPos().getBlockAt(x, baseY + y, z);
                        // creates the block entity right away if it is missing
                        chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
                    }
                }
            }
        }
    }

    private static boolean isMist(BlockState state) {
        return state.getBlock() instanceof TrackBlock track && track.isMist();
    }
}
