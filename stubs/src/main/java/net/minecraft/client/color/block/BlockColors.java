// Stand-in for Minecraft's BlockColors (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the tint registered for each block; an untinted block gives -1. */
public class BlockColors {
    private final Map<Block, BlockColor> blockColors = new HashMap<>();

    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor colour = blockColors.get(state.getBlock());
        return colour == null ? -1 : colour.getColor(state, level, pos, tintIndex);
    }

    public void register(BlockColor colour, Block... blocks) {
        for (Block block : blocks) blockColors.put(block, colour);
    }
}
