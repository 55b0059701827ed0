package net.lorrotix.berksheeplesson.worldgen.biomes;

import java.util.HashMap;
import java.util.Map;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Live coral block → dead coral block, for the vanilla five and the mod's magma and algae corals.
 */
public final class CoralDry {

    private CoralDry() {}

    /** Built lazily on first use, once the mod's blocks are registered. */
    private static volatile Map<Block, Block> deadOf;

    /** Its dead twin, or the state untouched for anything not a live coral. */
    public static BlockState dead(BlockState state) {
        // The volatile field is read once into a local.
        Map<Block, Block> m = deadOf;
        // Two threads can both build the map; each fills the same entries.
        if (m == null) {
            m = new HashMap<>();
            m.put(Blocks.TUBE_CORAL_BLOCK, Blocks.DEAD_TUBE_CORAL_BLOCK);
            m.put(Blocks.BRAIN_CORAL_BLOCK, Blocks.DEAD_BRAIN_CORAL_BLOCK);
            m.put(Blocks.BUBBLE_CORAL_BLOCK, Blocks.DEAD_BUBBLE_CORAL_BLOCK);
            m.put(Blocks.FIRE_CORAL_BLOCK, Blocks.DEAD_FIRE_CORAL_BLOCK);
            m.put(Blocks.HORN_CORAL_BLOCK, Blocks.DEAD_HORN_CORAL_BLOCK);
            m.put(ModBlocks.MAGMA_CORAL_BLOCK.get(), ModBlocks.DEAD_MAGMA_CORAL_BLOCK.get());
            m.put(ModBlocks.ALGAE_CORAL_BLOCK.get(), ModBlocks.DEAD_ALGAE_CORAL_BLOCK.get());
            // The map is published only after it is full, so a reader going through the volatile
            // field never sees it half-built.
            deadOf = m;
        }
        Block d = m.get(state.getBlock());
        // The dead block's default state is returned, not a copy of the live state's properties.
        return d == null ? state : d.defaultBlockState();
    }

}
