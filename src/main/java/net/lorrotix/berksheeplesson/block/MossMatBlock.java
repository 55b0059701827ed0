package net.lorrotix.berksheeplesson.block;

import net.minecraft.world.level.block.WaterlilyBlock;

/**
 * A mat of moss that floats on water like a lily pad. Its item is a PlaceOnWaterBlockItem, which
 * puts it on the water surface.
 */
public class MossMatBlock extends WaterlilyBlock {

    public MossMatBlock(Properties properties) {
        super(properties);
    }
}
