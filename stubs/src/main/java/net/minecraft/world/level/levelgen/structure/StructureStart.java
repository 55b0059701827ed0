// Stand-in for Minecraft's StructureStart (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));
    private final Structure structure;
    private final PiecesContainer pieceContainer;
    private final ChunkPos chunkPos;
    private int references;
    private volatile BoundingBox cachedBoundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    public BoundingBox getBoundingBox() {
        BoundingBox box = cachedBoundingBox;
        if (box == null) {
            box = structure == null ? pieceContainer.calculateBoundingBox() : structure.adjustBoundingBox(pieceContainer.calculateBoundingBox());
            cachedBoundingBox = box;
        }
        return box;
    }

    public Structure getStructure() { return structure; }
    public boolean isValid() { return !pieceContainer.isEmpty(); }
    public List<StructurePiece> getPieces() { return pieceContainer.pieces(); }
}
