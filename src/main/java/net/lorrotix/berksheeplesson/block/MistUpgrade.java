package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On server chunk load, makes sure every mist block in the chunk has its block entity, creating
 * any that are missing.
 */
@Mod.EventBusSubscriber(modid = "berksheepmod")
public final class MistUpgrade {
    private MistUpgrade() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        Level level = chunk.m_62953_();
        // Block entities are only created on the server.
        if (level.f_46443_) return;

        LevelChunkSection[] sections = chunk.m_7103_();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            // Sections that are empty or hold no mist, by the section-wide test, are skipped
            // before the 16x16x16 scan.
            if (section.m_188008_() || !section.m_63002_(MistUpgrade::isMist)) continue;

            // baseY is the block Y of the section's lowest layer, so y 0..15 covers exactly this
            // section.
            int baseY = SectionPos.m_123223_(level.m_151568_(index));
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (!isMist(section.m_62982_(x, y, z))) continue;
                        // x and z are offsets within the chunk, combined with the chunk's own
                        // position.
                        BlockPos pos = chunk.m_7697_().m_151384_(x, baseY + y, z);
                        // creates the block entity right away if it is missing
                        chunk.m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE);
                    }
                }
            }
        }
    }

    private static boolean isMist(BlockState state) {
        return state.m_60734_() instanceof TrackBlock track && track.isMist();
    }
}
