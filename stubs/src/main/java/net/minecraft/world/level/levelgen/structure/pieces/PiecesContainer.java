// Stand-in for Minecraft's PiecesContainer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
    public boolean isEmpty() { return pieces.isEmpty(); }

    public BoundingBox calculateBoundingBox() {
        BoundingBox box = null;
        for (StructurePiece p : pieces) {
            BoundingBox b = p.getBoundingBox();
            box = box == null ? new BoundingBox(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()) : box.encapsulate(b);
        }
        if (box == null) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        return box;
    }
}
