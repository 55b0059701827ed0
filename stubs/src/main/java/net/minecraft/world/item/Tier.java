// Stand-in for Minecraft's Tier (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public interface Tier {
    int getUses();
    float getSpeed();
    /** The blocks a tool of this tier breaks without their drops (#minecraft:incorrect_for_*_tool). */
    TagKey<Block> getIncorrectBlocksForDrops();
}
