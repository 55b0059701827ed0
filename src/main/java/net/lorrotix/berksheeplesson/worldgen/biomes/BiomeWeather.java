package net.lorrotix.berksheeplesson.worldgen.biomes;

import java.util.List;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.weather.StormCell;
import net.lorrotix.berksheeplesson.weather.Storms;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Biome-bound weather. A biome tagged {@code #berksheepmod:stormy} runs its own storm, and one tagged
 * {@code #berksheepmod:blizzard} drives snow past the camera. Two layers:
 *
 * <p><b>Server</b>: every {@link #STRIKE_EVERY} ticks, each player standing in a stormy biome has a
 * {@link #STRIKE_CHANCE} chance of a {@linkplain LightningBolt bolt} striking somewhere 12 to 56 blocks
 * away, on the surface, provided that spot is loaded and stormy too. <b>Client</b> ({@link Client}): the
 * level's rain and thunder levels are eased up while the camera is in a stormy biome or inside a storm
 * cell, and handed back once the storm has passed.</p>
 *
 * <p>Both layers are off while {@link ModConfig#weatherEnabled()} is false.</p>
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class BiomeWeather {

    /** Biomes that draw their own thunderstorm. */
    public static final TagKey<Biome> STORMY = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "stormy"));

    /** Biomes where snow drives past the camera. */
    public static final TagKey<Biome> BLIZZARD = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "blizzard"));

    private BiomeWeather() {}

    /** Ticks between storm rolls. Every player gets a shot each time. */
    private static final int STRIKE_EVERY = 40;
    /** The chance a roll raises a bolt about that player. */
    private static final float STRIKE_CHANCE = 0.30F;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels fire this event too; only the server raises bolts.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Game time is checked first: the roll runs on every 40th tick, twice a second at 20 ticks
        // per second.
        if (level.getGameTime() % STRIKE_EVERY != 0) return;
        if (!ModConfig.weatherEnabled()) return;

        RandomSource random = level.random;
        // Each player rolls on their own, so players standing near each other can bring several
        // bolts into one area.
        for (ServerPlayer player : level.players()) {
            if (!level.getBiome(player.blockPosition()).is(STORMY)) continue;
            // nextFloat lies in [0, 1), so values below 0.30 pass, a 30% chance.
            if (random.nextFloat() >= STRIKE_CHANCE) continue;

            // a spot a little distance off, around and about the player
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The distance falls in [12, 56).
            double dist = 12.0 + random.nextDouble() * 44.0;
            // The cast truncates toward zero, so -3.7 becomes -3 rather than -4.
            int x = (int) (player.getX() + Math.cos(angle) * dist);
            int z = (int) (player.getZ() + Math.sin(angle) * dist);
            // The y passed in is ignored; the heightmap puts the bolt on the block above the
            // topmost motion-blocking block.
            BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));

            // the bolt only falls where the ground is loaded and inside the stormy biome itself
            if (!level.isLoaded(at) || !level.getBiome(at).is(STORMY)) continue;

            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            // create can return null; that roll is then skipped.
            if (bolt == null) continue;
            // The 0.5 offsets centre the bolt in its block.
            bolt.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            level.addFreshEntity(bolt);
        }
    }

    /**
     * The client's view of the storm, so it rains and thunders for real rather than only dropping the odd
     * bolt. Eases the level's rain and thunder levels toward 1 while the camera is in a {@code #stormy}
     * biome or a storm cell and back down outside it, then restores the levels it started from.
     */
    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static final class Client {

        /** The storm level we have eased ourselves to, so we know whether to touch the channel. */
        private static float storm;
        /** What we bent the channel from, so we hand it back untouched. */
        private static float baseRain = -1.0F, baseThunder = -1.0F;

        private Client() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = mc.level;
            // Nothing runs before a world and player exist. While the game is paused the easing
            // holds still.
            if (level == null || mc.player == null || mc.isPaused()) return;

            // The camera's position is used, not the player's, so in third person the view follows
            // the camera.
            BlockPos at = mc.gameRenderer.getMainCamera().getBlockPosition();
            Holder<Biome> biome = level.getBiome(at);

            boolean weather = ModConfig.weatherEnabled();
            boolean locallyStormy = weather && biome.is(STORMY);
            float target = locallyStormy ? 1.0F : 0.0F;
            // storm cells raise the goal by their strength here, scaled by the storm reach and by how
            // high above sea level the camera sits
            List<StormCell> cells = Storms.cells(level);
            // Storm reach is only looked up when there are cells; otherwise the 1.0 is never used.
            double reach = cells.isEmpty() ? 1.0 : Wind.stormReach(level, at.getX() + 0.5, at.getZ() + 0.5);
            for (StormCell cell : cells) {
                double ceil = Wind.ceiling(cell.knots(), at.getY() - level.getSeaLevel());
                // Sources are combined with max, not summed, so the strongest one sets the goal.
                target = Math.max(target, (float) (cell.strengthAt(at.getX() + 0.5, at.getZ() + 0.5,
                        level.getGameTime()) * reach * ceil));
            }
            // Goals at or below 0.01 count as no storm.
            boolean stormy = target > 0.01F;

            // capture what the real weather left the channel at before we lift it, once
            if (stormy && baseRain < 0.0F) {
                baseRain = level.getRainLevel(1.0F);
                baseThunder = level.getThunderLevel(1.0F);
            }

            // ease the storm level toward the goal, so it rolls in and dries off rather than snapping.
            storm = Math.max(0.0F, Math.min(1.0F, storm + Math.max(-0.02F, Math.min(0.02F, target - storm))));

            // The levels are only written after a base has been captured, so before the first
            // storm the client's weather is left alone.
            if (baseRain >= 0.0F) {
                // never go below an actual downpour the world already runs; otherwise floor rain at the
                // storm level so the sky opens up and thunder rumbles.
                float worldRain = level.getLevelData().isRaining() ? 1.0F : baseRain;
                level.setRainLevel(Math.max(worldRain, storm));
                level.setThunderLevel(Math.max(baseThunder, storm));

                // hand the channel back once the storm has dried off, so we never strand the client at a
                // half-bent level.
                if (!stormy && storm <= 0.0F) {
                    level.setRainLevel(worldRain);
                    level.setThunderLevel(baseThunder);
                    baseRain = baseThunder = -1.0F;
                }
            }

            // blizzard: snowflakes around the camera, blown the way the wind moves
            if (weather && biome.is(BLIZZARD)) {
                RandomSource r = level.random;
                double cx = mc.gameRenderer.getMainCamera().getPosition().x;
                double cy = mc.gameRenderer.getMainCamera().getPosition().y;
                double cz = mc.gameRenderer.getMainCamera().getPosition().z;
                Vec3 wind = Wind.at(level, cx, cy, cz);
                // with next to no wind, fall back to a fixed drift
                double vx = wind.lengthSqr() > 0.01 ? wind.x * 0.3 : -0.35;
                double vz = wind.lengthSqr() > 0.01 ? wind.z * 0.3 : 0.1;
                // 45 flakes per tick, scattered in a 24 × 12 × 24 box from 3.6 blocks below the
                // camera to 8.4 above. Sideways speed is 1 to 1.5 times the drift, and the fall
                // speed is fixed at 0.12.
                for (int i = 0; i < 45; i++) {
                    level.addParticle(ParticleTypes.SNOWFLAKE,
                            cx + (r.nextDouble() - 0.5) * 24.0,
                            cy + (r.nextDouble() - 0.3) * 12.0,
                            cz + (r.nextDouble() - 0.5) * 24.0,
                            vx * (1.0 + r.nextDouble() * 0.5), -0.12, vz * (1.0 + r.nextDouble() * 0.5));
                }
            }
        }
    }
}
