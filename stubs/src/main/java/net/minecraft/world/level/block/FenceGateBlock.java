// Stand-in for net.minecraft.world.level.block.FenceGateBlock (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

public class FenceGateBlock {
}
