// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePiecesBuilder {
}
