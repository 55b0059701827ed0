// Stand-in for Minecraft's ClientLevel (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/** The client's copy of a level, held like any stand-in level. */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private final RecipeManager recipeManager;
    private boolean tickDayTime = true;

    /** Stand-in constructor: the real one takes the connection and the client's level data. Posts LevelEvent.Load. */
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, DimensionType dimensionType) {
        super(dimension, registryAccess, dimensionType, true);
        this.recipeManager = new RecipeManager(registryAccess);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(this));
    }

    /** The client's copy of the recipes; the server's recipe sync fills it (replaceRecipes). */
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The client knows no biome source: a place in no chunk the server sent reads as plains. */
    @Override
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
    }

    /** The biome the server wrote into the chunk at the place. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> sent = chunkSource.biomeAt(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
        return sent != null ? sent : getUncachedNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Blocks are read from the chunks the server sent; a write elsewhere goes to an empty chunk and is lost. */
    @Override
    protected LevelChunk chunkForRead(int x, int z) {
        return chunkSource.held(x, z);
    }

    @Override
    protected LevelChunk chunkAt(int x, int z) {
        return chunkSource.getChunk(x, z, true);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return chunkSource.held(x, z) != null;
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** A block the server changed: set as it sent it (neighbours told, shapes as sent). */
    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    /** The client's own clock runs between the server's time packets (the time of day only while the server's does). */
    public void tickTime() {
        getLevelData().setGameTime(getGameTime() + 1);
        if (tickDayTime) setDayTime(getDayTime() + 1);
    }

    /** The server's time packet: the game time, the time of day and whether it runs, as the server's level has them. */
    public void setTimeFromServer(long gameTime, long dayTime, boolean tickDayTime) {
        getLevelData().setGameTime(gameTime);
        setDayTime(dayTime);
        this.tickDayTime = tickDayTime;
    }

    /** The brewing the server hands the client: the vanilla recipes, as the integrated server builds them. */
    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }

    public void setDayTime(long time) {
        getLevelData().setDayTime(time);
    }

    /** Stars fade in through dusk and out through dawn; none at noon. */
    public float getStarBrightness(float partialTick) {
        float timeOfDay = (float) Math.floorMod(getDayTime(), 24000L) / 24000f - 0.25f;
        if (timeOfDay < 0) timeOfDay += 1;
        float angle = 1f - ((float) Math.cos(timeOfDay * Math.PI * 2) * 2f + 0.25f);
        angle = Math.max(0f, Math.min(1f, angle));
        return angle * angle * 0.5f;
    }

    /** A particle is made by its type's provider and lives in the particle engine (where nothing draws it). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
