// Stand-in for net.minecraft.world.level.block.WallHangingSignBlock (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

public class WallHangingSignBlock {
}
