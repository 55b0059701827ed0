// Stand-in for net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacement {
}
