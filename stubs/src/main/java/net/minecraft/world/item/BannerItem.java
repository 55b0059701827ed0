// Stand-in for Minecraft's BannerItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public class BannerItem extends StandingAndWallBlockItem {
    private final DyeColor color;

    /**
     * The colour is passed in here; Minecraft reads it from the banner block.
     */
    public BannerItem(Block block, Block wallBlock, Properties properties, DyeColor color) {
        super(block, wallBlock, properties, Direction.DOWN);
        this.color = color;
    }

    public DyeColor getColor() { return color; }
}
