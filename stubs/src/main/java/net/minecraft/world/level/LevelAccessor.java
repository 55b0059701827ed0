// Stand-in for Minecraft's LevelAccessor (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/** LevelAccessor with the reader, writer, entity getter and time access it extends in 1.21.1. */
public interface LevelAccessor extends LevelReader, EntityGetter {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);
    boolean removeBlock(BlockPos pos, boolean isMoving);
    boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft);
    LevelData getLevelData();
    MinecraftServer getServer();
    ChunkSource getChunkSource();
    RandomSource getRandom();
    void scheduleTick(BlockPos pos, Block block, int delay);
    void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay);
    void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
    void levelEvent(Player player, int type, BlockPos pos, int data);
    void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context);
    long dayTime();
    net.minecraft.world.ticks.LevelTickAccess<Block> getBlockTicks();

    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    default boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null, 512); }
    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) { return destroyBlock(pos, dropBlock, breaker, 512); }
    default boolean addFreshEntity(Entity entity) { return false; }
    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
    default void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) { gameEvent(event, pos, new GameEvent.Context(source, null)); }
    default void gameEvent(Entity source, Holder<GameEvent> event, BlockPos pos) { gameEvent(event, Vec3.atCenterOf(pos), new GameEvent.Context(source, null)); }
    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) { gameEvent(event, Vec3.atCenterOf(pos), context); }
    default float getTimeOfDay(float partialTick) { return dimensionType().timeOfDay(dayTime()); }
    default int getMoonPhase() { return (int) (dayTime() / 24000L % 8L + 8L) % 8; }
}
