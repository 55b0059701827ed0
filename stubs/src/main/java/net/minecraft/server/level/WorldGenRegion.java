// Stand-in for Minecraft's WorldGenRegion (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The level a chunk's structures and features are placed through: it reads and writes the level's chunks as they
 * stand (terrain made where missing, none decorated in turn), and setting a block neither updates neighbour shapes
 * nor runs the blocks' placement, as in the game's generation.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;
    /** The chunks around the centre, as far as structures reach, each at the structure steps it has done. */
    private final StaticCache2D<GenerationChunkHolder> cache;

    public WorldGenRegion(ServerLevel level, ChunkPos center, java.util.Map<Long, ChunkAccess> around) {
        this.level = level;
        this.center = center;
        this.cache = StaticCache2D.create(center.x, center.z, 8, (x, z) -> new GenerationChunkHolder(new ChunkPos(x, z),
                around.containsKey(ChunkPos.asLong(x, z)) ? ChunkStatus.STRUCTURE_REFERENCES : null, around.get(ChunkPos.asLong(x, z))) {});
    }

    public ChunkPos getCenter() { return center; }
    @Override public ServerLevel getLevel() { return level; }
    @Override public long getSeed() { return level.getSeed(); }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override public FluidState getFluidState(BlockPos pos) { return level.getFluidState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    /**
     * Flags and recursionLeft are ignored, and any position is written, whereas the game's region
     * refuses writes outside the chunks it may change.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return level.setBlockForGeneration(pos, state); }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, 512); }
    @Override public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        // This leaves air and never drops items, whereas the game leaves the position's fluid and
        // drops the block when asked.
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3, recursionLeft);
    }
    @Override public boolean addFreshEntity(Entity entity) { return level.addFreshEntity(entity); }

    /**
     * The status and require arguments are ignored here.
     */
    @Override public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) { return level.generatedChunk(x, z); }
    /**
     * Every chunk is reported present, whereas the game's region only holds the chunks within its
     * bounds.
     */
    @Override public boolean hasChunk(int x, int z) { return true; }
    @Override public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) { return level.getUncachedNoiseBiome(x, y, z); }
    @Override public boolean isClientSide() { return false; }
    @Override public int getSeaLevel() { return level.getSeaLevel(); }
    @Override public DimensionType dimensionType() { return level.dimensionType(); }
    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Override public int getHeight() { return level.getHeight(); }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    @Override public LevelData getLevelData() { return level.getLevelData(); }
    @Override public MinecraftServer getServer() { return level.getServer(); }
    @Override public ChunkSource getChunkSource() { return level.getChunkSource(); }
    @Override public RandomSource getRandom() { return level.getRandom(); }
    @Override public long dayTime() { return level.dayTime(); }
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { level.scheduleTick(pos, block, delay); }
    @Override public void scheduleTick(BlockPos pos, Fluid fluid, int delay) { level.scheduleTick(pos, fluid, delay); }
    @Override public net.minecraft.world.ticks.LevelTickAccess<Block> getBlockTicks() { return level.getBlockTicks(); }
    @Override public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    @Override public void levelEvent(Player player, int type, BlockPos pos, int data) {}
    @Override public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {}
    /**
     * Entities come from the live level here; the game's region returns none.
     */
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) { return level.getEntities(except, box, filter); }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return level.getEntitiesOfClass(type, box, filter); }
    @Override public List<? extends Player> players() { return level.players(); }
    @Override public boolean isUnobstructed(Entity entity, VoxelShape shape) { return level.isUnobstructed(entity, shape); }
    @Override public List<VoxelShape> getEntityCollisions(Entity entity, AABB box) { return level.getEntityCollisions(entity, box); }
}
