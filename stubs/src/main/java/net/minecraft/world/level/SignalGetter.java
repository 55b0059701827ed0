// Stand-in for Minecraft's SignalGetter (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface SignalGetter extends BlockGetter {
    default int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }
    default int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(d), d));
        return best;
    }
    /** The signal pos gets from its neighbour in dir: strong power through a conductor, else the neighbour's own. */
    default int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int own = state.getSignal(this, pos, dir);
        return state.isRedstoneConductor(this, pos) ? Math.max(own, getDirectSignalTo(pos)) : own;
    }
    default boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }
    default int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }
}
