// Stand-in for Minecraft's LevelReader (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter, SignalGetter {
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);
    boolean hasChunk(int x, int z);
    Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ);
    boolean isClientSide();
    int getSeaLevel();
    DimensionType dimensionType();
    RegistryAccess registryAccess();

    /** The y above the highest block the heightmap type counts in the column. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        // This stub scans block states down the column on every call, where the game reads the
        // chunk's stored heightmap.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(at.setY(y)))) return y + 1;
        return getMinBuildHeight();
    }
    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    /**
     * Maps the block to quart coordinates by plain shifts, where the game goes through its
     * BiomeManager, which offsets the sampled quart.
     */
    default Holder<Biome> getBiome(BlockPos pos) { return getUncachedNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2); }
    default int getMinBuildHeight() { return dimensionType().minY(); }
    default int getHeight() { return dimensionType().height(); }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    default ChunkAccess getChunk(int x, int z) { return getChunk(x, z, ChunkStatus.FULL, true); }
    /**
     * Passes 0 instead of the level's sky darkening.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, 0); }
    default boolean containsAnyLiquid(AABB box) {
        return getBlockStatesIfLoaded(box).anyMatch(s -> !s.getFluidState().isEmpty());
    }
    /**
     * Reads every block in the box even in unloaded chunks, where the game gives an empty stream
     * unless all are loaded.
     */
    default Stream<BlockState> getBlockStatesIfLoaded(AABB box) {
        List<BlockState> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX), y1 = (int) Math.ceil(box.maxY), z1 = (int) Math.ceil(box.maxZ);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) for (int z = z0; z < z1; z++) out.add(getBlockState(at.set(x, y, z)));
        return out.stream();
    }
    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) { return registryAccess().lookupOrThrow(key); }
}
