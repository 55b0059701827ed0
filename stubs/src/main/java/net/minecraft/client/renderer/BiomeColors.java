// Stand-in for Minecraft's BiomeColors (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelReader;

public class BiomeColors {
    private static final int DEFAULT_WATER = 0x3F76E4;
    private static final int DEFAULT_GRASS = 0x91BD59;

    /** Grass takes the biome's own modifier over the default grass colour. */
    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        if (!(level instanceof LevelReader reader)) return DEFAULT_GRASS;
        return reader.getBiome(pos).value().getSpecialEffects().getGrassColorModifier()
                .modifyColor(pos.getX(), pos.getZ(), DEFAULT_GRASS);
    }

    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        if (!(level instanceof LevelReader reader)) return DEFAULT_WATER;
        return reader.getBiome(pos).value().getSpecialEffects().getWaterColor();
    }
}
