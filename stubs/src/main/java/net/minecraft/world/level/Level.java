// Stand-in for Minecraft's Level (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A world held in memory: chunks of block states and block entities made on first use, entities by id,
 * time, weather, game rules and a random. Neighbour updates and scheduled/random ticks run the simple way.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected float oRainLevel, rainLevel, oThunderLevel, thunderLevel;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DimensionType dimensionType;
    private Data levelData;
    private boolean ownsClock = true;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, List<Tick>> scheduledTicks = new HashMap<>();
    private int neighborUpdateDepth;
    private net.minecraft.world.damagesource.DamageSources damageSources;
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        this.levelData = new Data();
    }

    private record Tick(BlockPos pos, Block block, long due) {}

    // ---- identity, registries, data
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public ServerLevelData getLevelData() { return levelData; }
    public GameRules getGameRules() { return levelData.gameRules; }
    @Override public MinecraftServer getServer() { return null; }
    @Override public RandomSource getRandom() { return random; }
    @Override public int getSeaLevel() { return 63; }
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess);
        return damageSources;
    }
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }
    /**
     * Always normal difficulty with no chunk inhabited time; the game reads the world's difficulty
     * and how long players have stayed in the chunk.
     */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(net.minecraft.world.Difficulty.NORMAL, getDayTime(), 0L, dimensionType.hasFixedTime() ? 0.0F : moonBrightness());
    }
    @Override public void close() {}

    /** A further level of a server runs on the first one's clock, weather flags and game rules, as the game's do. */
    public void shareLevelData(Level first) {
        levelData = first.levelData;
        ownsClock = false;
    }

    // ---- time and weather
    public long getGameTime() { return levelData.gameTime; }
    public long getDayTime() { return levelData.dayTime; }
    @Override public long dayTime() { return levelData.dayTime; }
    /**
     * Day comes from the clock alone (ticks 0 to 12299 of each 24000); in the game rain and
     * thunder darken the sky, and a thunderstorm makes daytime count as night.
     */
    public boolean isDay() { return !dimensionType.hasFixedTime() && levelData.dayTime % 24000L < 12300L; }
    public boolean isNight() { return !dimensionType.hasFixedTime() && !isDay(); }
    private float moonBrightness() { return new float[] {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[getMoonPhase()]; }
    /** How bright the stars are: 0 by day, up to 0.5 at midnight. */
    public float getStarBrightness(float partialTick) {
        float f = 1.0F - ((float) Math.cos(getTimeOfDay(partialTick) * (Math.PI * 2)) * 2.0F + 0.25F);
        f = Math.max(0.0F, Math.min(1.0F, f));
        return f * f * 0.5F;
    }
    public float getRainLevel(float partialTick) { return oRainLevel + (rainLevel - oRainLevel) * partialTick; }
    public void setRainLevel(float level) { float v = Math.max(0, Math.min(1, level)); oRainLevel = v; rainLevel = v; }
    public float getThunderLevel(float partialTick) { return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * getRainLevel(partialTick); }
    public void setThunderLevel(float level) { float v = Math.max(0, Math.min(1, level)); oThunderLevel = v; thunderLevel = v; }
    public boolean isRaining() { return getRainLevel(1.0F) > 0.2; }
    public boolean isThundering() { return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > 0.9; }
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, pos).getY() <= pos.getY();
    }

    // ---- chunks and blocks
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) { return chunkAt(x, z); }
    public LevelChunk getChunkAt(BlockPos pos) { return chunkAt(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override public LevelChunk getChunk(int x, int z) { return chunkAt(x, z); }
    /** The chunk, made on first use (a server level also generates it here). */
    protected LevelChunk chunkAt(int x, int z) {
        LevelChunk c = chunks.get(ChunkPos.asLong(x, z));
        if (c == null) chunks.put(ChunkPos.asLong(x, z), c = new LevelChunk(this, new ChunkPos(x, z)));
        return c;
    }
    /** The chunks whose blocks tick: all of them here; a server level ticks the ones it has loaded. */
    protected java.util.Collection<LevelChunk> tickingChunks() { return chunks.values(); }
    /** The chunk a block read looks in, or null when there is none yet (a server level makes its terrain here). */
    protected LevelChunk chunkForRead(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }
    /** Every chunk of this world is held in memory, so any chunk can be read. */
    @Override public boolean hasChunk(int x, int z) { return true; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) <= 30000000 && Math.abs(pos.getZ()) <= 30000000; }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        LevelChunk c = chunkForRead(pos.getX() >> 4, pos.getZ() >> 4);
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk c = chunkForRead(pos.getX() >> 4, pos.getZ() >> 4);
        return c == null ? null : c.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
    }
    public void setBlockEntity(BlockEntity be) { if (!isOutsideBuildHeight(be.getBlockPos())) getChunkAt(be.getBlockPos()).addAndRegisterBlockEntity(be); }
    public void removeBlockEntity(BlockPos pos) { if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                blockUpdated(pos, old.getBlock());
                if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
            }
            // Only the six direct neighbours get updateShape, in Direction.values() order; the
            // game uses its own order and also runs indirect neighbour updates, which redstone
            // wire uses for diagonals.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                for (Direction d : Direction.values()) {
                    BlockPos at = pos.relative(d);
                    BlockState neighbor = getBlockState(at);
                    BlockState updated = neighbor.updateShape(d.getOpposite(), state, this, at, pos);
                    if (updated != neighbor) {
                        if (updated.isAir() && !neighbor.isAir()) destroyBlock(at, (f & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                        else setBlock(at, updated, f, recursionLeft - 1);
                    }
                }
            }
        }
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    @Override public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !isClientSide) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        boolean done = setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        if (done) gameEvent(GameEvent.BLOCK_DESTROY, Vec3.atCenterOf(pos), GameEvent.Context.of(breaker, state));
        return done;
    }
    /** Nothing listens for block packets in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), block, pos);
    }
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        // Updates run at once by recursion and are dropped past 513 nested calls; the game queues
        // them in its neighbour updater, with a much larger chain limit.
        if (neighborUpdateDepth > 512) return;
        neighborUpdateDepth++;
        try { getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false); }
        finally { neighborUpdateDepth--; }
    }
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Only the adjacent block is told, if it has analog output or conducts; the game also
        // reaches one step past a conducting block, where a comparator reads through it.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos at = pos.relative(d);
            BlockState state = getBlockState(at);
            if (state.hasAnalogOutputSignal() || state.isRedstoneConductor(this, at)) neighborChanged(at, block, pos);
        }
    }

    // ---- ticks
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        List<Tick> list = scheduledTicks.computeIfAbsent(pos.asLong(), k -> new ArrayList<>());
        for (Tick t : list) if (t.block == block) return;
        list.add(new Tick(pos.immutable(), block, getGameTime() + delay));
    }
    /** Fluids do not flow in the stand-in: the tick is accepted and nothing spreads when it comes due. */
    @Override public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}
    @Override public net.minecraft.world.ticks.LevelTickAccess<Block> getBlockTicks() { return this::hasScheduledTick; }
    public boolean hasScheduledTick(BlockPos pos, Block block) {
        for (Tick t : scheduledTicks.getOrDefault(pos.asLong(), List.of())) if (t.block == block) return true;
        return false;
    }
    /** Runs the due scheduled block ticks, random ticks of each section and the block entity tickers, then advances time. */
    protected void tickBlocks() {
        if (ownsClock) {
            levelData.gameTime++;
            if (levelData.gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) levelData.dayTime++;
        }
        if (this instanceof ServerLevel server) {
            List<Tick> due = new ArrayList<>();
            // Due ticks are gathered in hash map order, not by due time and scheduling order as in
            // the game, so ticks due together can run in any order.
            for (Iterator<List<Tick>> it = scheduledTicks.values().iterator(); it.hasNext(); ) {
                List<Tick> list = it.next();
                list.removeIf(t -> { if (t.due <= getGameTime()) { due.add(t); return true; } return false; });
                if (list.isEmpty()) it.remove();
            }
            for (Tick t : due) {
                BlockState state = getBlockState(t.pos);
                if (state.is(t.block)) state.tick(server, t.pos, random);
            }
            int speed = levelData.gameRules.getInt(GameRules.RULE_RANDOMTICKING);
            for (LevelChunk chunk : List.copyOf(tickingChunks())) {
                LevelChunkSection[] sections = chunk.getSections();
                for (int i = 0; i < sections.length; i++) {
                    if (!sections[i].isRandomlyTicking()) continue;
                    for (int n = 0; n < speed; n++) {
                        int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                        BlockState state = sections[i].getBlockState(x, y, z);
                        // Only block states get random ticks; the game also random-ticks the fluid
                        // state there.
                        if (state.isRandomlyTicking())
                            state.randomTick(server, new BlockPos(chunk.getPos().getMinBlockX() + x, getSectionYFromSectionIndex(i) * 16 + y, chunk.getPos().getMinBlockZ() + z), random);
                    }
                }
            }
        }
        tickBlockEntities();
    }
    protected void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(tickingChunks())) all.addAll(chunk.getBlockEntities().values());
        for (BlockEntity be : all) tickBlockEntity(be);
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        if (be.isRemoved()) return;
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock block)) return;
        // The ticker is fetched afresh each tick with no check that the type fits the block; the
        // game skips the tick when it does not.
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- entities
    @Override public boolean addFreshEntity(Entity entity) {
        // Always accepted, even when removed, and an entity with a used id replaces the old one;
        // the game's server level refuses a removed entity or a repeated UUID.
        entities.put(entity.getId(), entity);
        return true;
    }
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }
    /** The entities still in this level; removed ones are dropped as they are found. */
    protected List<Entity> allEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    @Override public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }
    @Override public boolean isUnobstructed(Entity entity, VoxelShape shape) {
        if (shape.isEmpty()) return true;
        // Any entity but a dropped item whose box meets the shape's bounds is in the way; the game
        // counts only entities that block building (not experience orbs) and tests the exact
        // shape.
        for (Entity e : getEntities(entity, shape.bounds())) if (!(e instanceof net.minecraft.world.entity.item.ItemEntity)) return false;
        return true;
    }
    @Override public List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (Entity e : getEntities(entity, box, e -> entity == null ? e.canBeCollidedWith() : entity.canCollideWith(e))) out.add(Shapes.create(e.getBoundingBox()));
        return out;
    }
    public void broadcastEntityEvent(Entity entity, byte event) {}

    // ---- explosions
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction but NONE, and MOB with mobGriefing off, destroys without decay; the
        // game picks DESTROY_WITH_DECAY for BLOCK and MOB under default rules and TRIGGER_BLOCK
        // for TRIGGER.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP
                        : interaction == ExplosionInteraction.MOB && !getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.KEEP
                        : Explosion.BlockInteraction.DESTROY);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    // ---- effects nobody sees in the stand-in
    @Override public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    @Override public void levelEvent(Player player, int type, BlockPos pos, int data) {}
    @Override public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    private final class Data implements ServerLevelData {
        long gameTime;
        long dayTime;
        boolean raining;
        boolean thundering;
        final GameRules gameRules = new GameRules();

        @Override public long getGameTime() { return gameTime; }
        @Override public long getDayTime() { return dayTime; }
        @Override public boolean isThundering() { return thundering; }
        @Override public boolean isRaining() { return raining; }
        /**
         * The rain level jumps to full or none at once; the game only flips the flag and moves the
         * level 0.01 a tick toward it.
         */
        @Override public void setRaining(boolean raining) { this.raining = raining; setRainLevel(raining ? 1 : 0); }
        @Override public void setThundering(boolean thundering) { this.thundering = thundering; setThunderLevel(thundering ? 1 : 0); }
        @Override public boolean isHardcore() { return false; }
        @Override public void setGameTime(long time) { gameTime = time; }
        @Override public void setDayTime(long time) { dayTime = time; }
        @Override public GameRules getGameRules() { return gameRules; }
    }
}
