// Stand-in for Minecraft's ClientLevel (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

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
import net.minecraft.world.level.dimension.DimensionType;

/** The client's copy of a level, held like any stand-in level. */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private final RecipeManager recipeManager;

    /** Stand-in constructor: the real one takes the connection and the client's level data. */
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, DimensionType dimensionType) {
        super(dimension, registryAccess, dimensionType, true);
        this.recipeManager = new RecipeManager(registryAccess);
    }

    /** The client's copy of the recipes; the server's recipe sync fills it (replaceRecipes). */
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The client knows no biome source: every place reads as plains. */
    @Override
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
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
