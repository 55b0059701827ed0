// Stand-in for Minecraft's LevelChunkSection (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A 16x16x16 cube of block states. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    private int nonEmpty;
    private int randomTicking;

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }
    public FluidState getFluidState(int x, int y, int z) { return getBlockState(x, y, z).getFluidState(); }
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (!old.isAir()) nonEmpty--;
        // Only blocks are counted; Minecraft's section also counts ticking fluids, which make its
        // isRandomlyTicking true.
        if (old.isRandomlyTicking()) randomTicking--;
        if (!state.isAir()) nonEmpty++;
        if (state.isRandomlyTicking()) randomTicking++;
        return old;
    }
    public boolean hasOnlyAir() { return nonEmpty == 0; }
    public boolean isRandomlyTicking() { return randomTicking > 0; }
    public boolean maybeHas(Predicate<BlockState> test) { return states.maybeHas(test); }
    public PalettedContainer<BlockState> getStates() { return states; }
}
