// Stand-in for Minecraft's QuartPos (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

/** Biome cells: four blocks a side. */
public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) { return block >> 2; }
    public static int toBlock(int quart) { return quart << 2; }
}
