// Stand-in for Minecraft's BlockAndTintGetter (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Light without a light engine: sky light where nothing above occludes, block light from the block itself. */
public interface BlockAndTintGetter extends BlockGetter {
    default boolean canSeeSky(BlockPos pos) {
        BlockPos.MutableBlockPos at = pos.mutable();
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            BlockState state = getBlockState(at.setY(y));
            if (state.canOcclude() && !state.isAir()) return false;
        }
        return true;
    }
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        int sky = canSeeSky(pos) ? 15 - skyDarken : 0;
        return Math.max(Math.max(sky, 0), getLightEmission(pos));
    }
}
