// Stand-in for Minecraft's StructurePieceAccessor (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceAccessor {
    void addPiece(StructurePiece piece);
}
