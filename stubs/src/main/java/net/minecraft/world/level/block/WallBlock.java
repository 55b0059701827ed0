// Stand-in for net.minecraft.world.level.block.WallBlock (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

public class WallBlock {
}
