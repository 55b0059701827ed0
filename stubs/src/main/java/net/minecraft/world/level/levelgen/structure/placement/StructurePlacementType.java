// Stand-in for net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.placement;

public interface StructurePlacementType<T> {
}
