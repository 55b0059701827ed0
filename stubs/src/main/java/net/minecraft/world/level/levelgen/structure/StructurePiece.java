// Stand-in for Minecraft's StructurePiece (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;
    protected int genDepth;
    private final StructurePieceType type;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /**
     * Reads the box from six separate ints. Minecraft reads it from a "BB" int array, so tags from
     * the game do not load the same way here.
     */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), new BoundingBox(tag.getInt("MinX"), tag.getInt("MinY"), tag.getInt("MinZ"),
                tag.getInt("MaxX"), tag.getInt("MaxY"), tag.getInt("MaxZ")));
    }

    /**
     * Minecraft also writes the piece type under "id" and the orientation under "O", and it stores
     * the box as a "BB" array rather than MinX to MaxZ.
     */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("GD", genDepth);
        tag.putInt("MinX", boundingBox.minX());
        tag.putInt("MinY", boundingBox.minY());
        tag.putInt("MinZ", boundingBox.minZ());
        tag.putInt("MaxX", boundingBox.maxX());
        tag.putInt("MaxY", boundingBox.maxY());
        tag.putInt("MaxZ", boundingBox.maxZ());
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);

    public BoundingBox getBoundingBox() { return boundingBox; }
    public StructurePieceType getType() { return type; }
}
