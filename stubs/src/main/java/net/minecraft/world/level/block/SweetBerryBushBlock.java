// Stand-in for net.minecraft.world.level.block.SweetBerryBushBlock (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock {
}
