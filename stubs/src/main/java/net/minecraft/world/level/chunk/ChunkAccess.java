// Stand-in for Minecraft's ChunkAccess (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;

/** A column of sections with its block entities and structure bookkeeping. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structuresRefences = new HashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.chunkPos = pos;
        this.levelHeightAccessor = height;
        this.sections = new LevelChunkSection[height.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);
    public abstract void setBlockEntity(BlockEntity be);

    public ChunkPos getPos() { return chunkPos; }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    @Override public int getHeight() { return levelHeightAccessor.getHeight(); }
    @Override public int getMinBuildHeight() { return levelHeightAccessor.getMinBuildHeight(); }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }
    /**
     * Minecraft marks the chunk unsaved here and in addReferenceForStructure; this stub keeps no
     * such flag.
     */
    public void setStartForStructure(Structure structure, StructureStart start) { structureStarts.put(structure, start); }
    public LongSet getReferencesForStructure(Structure structure) { return structuresRefences.getOrDefault(structure, new LongOpenHashSet()); }
    public void addReferenceForStructure(Structure structure, long ref) { structuresRefences.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(ref); }
    /**
     * Returns the live map, unlike Minecraft, which returns an unmodifiable view.
     */
    public Map<Structure, LongSet> getAllReferences() { return structuresRefences; }
}
