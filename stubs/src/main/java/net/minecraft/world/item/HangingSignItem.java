// Stand-in for Minecraft's HangingSignItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public class HangingSignItem extends StandingAndWallBlockItem {
    public HangingSignItem(Block block, Block wallBlock, Properties properties) {
        super(block, wallBlock, properties, Direction.UP);
    }
}
