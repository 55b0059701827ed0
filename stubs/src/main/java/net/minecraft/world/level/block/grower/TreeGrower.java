// Stand-in for net.minecraft.world.level.block.grower.TreeGrower (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.grower;

public class TreeGrower {
}
