// Stand-in for Minecraft's StructurePiecesBuilder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;

public class StructurePiecesBuilder implements StructurePieceAccessor {
    private final List<StructurePiece> pieces = new ArrayList<>();

    @Override public void addPiece(StructurePiece piece) { pieces.add(piece); }

    public boolean isEmpty() { return pieces.isEmpty(); }

    public PiecesContainer build() { return new PiecesContainer(List.copyOf(pieces)); }
}
