// Stand-in for Minecraft's PoolElementStructurePiece (1.21.1 API): only what berksheepmod calls.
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
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement element;
    protected BlockPos position;
    private final int groundLevelDelta;

    public PoolElementStructurePiece(StructurePieceType type, StructurePoolElement element, BlockPos position, int groundLevelDelta, BoundingBox box) {
        super(type, 0, box);
        this.element = element;
        this.position = position;
        this.groundLevelDelta = groundLevelDelta;
    }

    /**
     * Minecraft also saves the pool element, rotation and junctions, so a piece saved by this stub
     * holds only its position and ground delta.
     */
    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("PosX", position.getX());
        tag.putInt("PosY", position.getY());
        tag.putInt("PosZ", position.getZ());
        tag.putInt("ground_level_delta", groundLevelDelta);
    }

    /**
     * The empty body places no blocks, unlike Minecraft, where this places the element's template
     * into the world.
     */
    @Override public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {}

    public StructurePoolElement getElement() { return element; }
    public BlockPos getPosition() { return position; }
    public int getGroundLevelDelta() { return groundLevelDelta; }
}
