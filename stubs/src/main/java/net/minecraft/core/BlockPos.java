// Stand-in for net.minecraft.core.BlockPos (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
