/*
 * Spawns wind-blown leaf and ground particles around the camera while storms are active. Each
 * client tick it samples random columns near the camera and reads the top block of each. It spawns
 * only where that block is leaves or loose sand or snow and the wind there is strong enough. Each
 * spawned Blown particle is then steered toward that column's wind by its own tick.
 */
package net.lorrotix.berksheeplesson.weather.client;

import net.lorrotix.berksheeplesson.util.MistConfig;
import net.lorrotix.berksheeplesson.weather.Storms;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Loose things learn the wind while storm cells are about: canopies shed
 * leaves, sand and snow blow along the ground.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class LandStormEffects {
    private LandStormEffects() {}

    /**
     * Wind speed below which nothing is blown; also the offset in the spawn-chance ramp.
     */
    private static final double KNOTS = 16.0;
    private static final int REACH = 20;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // The player check and the pause check stop particles from being queued on the title
        // screen or while the game is frozen.
        if (level == null || mc.player == null || mc.isPaused()) return;
        if (!Wind.active(level) || Storms.cells(level).isEmpty()) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        RandomSource random = level.random;
        var surface = new BlockPos.MutableBlockPos();

        // MistConfig.particles scales the base budget of 40 sampled columns per tick.
        int tries = MistConfig.particles(40);
        for (int n = 0; n < tries; n++) {
            // nextInt(41) - 20 gives an offset from -20 to +20, so columns are drawn from a 41×41
            // square centred on the camera.
            int x = (int) Math.floor(cam.x) + random.nextInt(REACH * 2 + 1) - REACH;
            int z = (int) Math.floor(cam.z) + random.nextInt(REACH * 2 + 1) - REACH;
            // The Y here only picks a position for the loaded-chunk test, so that unloaded columns
            // are skipped before their height or block is read.
            surface.set(x, level.getSeaLevel(), z);
            if (!level.isLoaded(surface)) continue;
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // Columns whose surface is more than 24 blocks above or below the camera are skipped.
            if (Math.abs(top - cam.y) > 24.0) continue;

            // The heightmap gives the first free Y, so top - 1 is the exposed surface block
            // itself.
            surface.set(x, top - 1, z);
            var state = level.getBlockState(surface);
            boolean leaves = state.is(BlockTags.LEAVES);
            // Only loose stuff moves; grass/dirt tops stay planted.
            boolean loose = !leaves && drifts(state);
            if (!leaves && !loose) continue;

            Vec3 wind = Wind.at(level, x + 0.5, top + 0.5, z + 0.5);
            double knots = Wind.knots(wind);
            // Chance rises linearly above 16 knots: at 31 knots, (31 - 16) / 30 = 0.5, and from 46
            // knots on every sampled column passes.
            if (knots < KNOTS || random.nextDouble() > (knots - KNOTS) / 30.0) continue;
            Vec3 drive = Wind.felt(wind).scale(0.16);

            if (leaves) {
                // Leaf particles start up to 1.5 blocks below the top, inside the canopy rather
                // than above it.
                double y = top - random.nextDouble() * 1.5;
                mc.particleEngine.add(new Blown(level, x + random.nextDouble(), y,
                        z + random.nextDouble(), drive, state, surface.immutable(), true));
            } else {
                // Ground drift spawns three grains per qualifying column against one leaf, so sand
                // and snow read as a spray.
                for (var k = 0; k < 3; k++) {
                    mc.particleEngine.add(new Blown(level,
                            x + random.nextDouble(), top + 0.05 + random.nextDouble() * 0.3,
                            z + random.nextDouble(), drive, state, surface.immutable(), false));
                }
            }
        }
    }

    /** Things the wind actually moves — sand and snow, not grass or dirt. */
    private static boolean drifts(BlockState state) {
        return state.is(Blocks.SAND) || state.is(Blocks.RED_SAND)
                || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.SUSPICIOUS_SAND);
    }

    /** A particle textured as the source block, pushed along by the wind. */
    private static final class Blown extends TerrainParticle {
        private final Vec3 drive;
        private final boolean leaf;
        private final float phase;

        Blown(ClientLevel level, double x, double y, double z, Vec3 drive,
              BlockState state, BlockPos from, boolean leaf) {
            super(level, x, y, z, drive.x, leaf ? 0.02 : 0.03, drive.z, state, from);
            this.drive = drive;
            this.leaf = leaf;
            // The initial velocity is set to the full drive, so the particle starts moving with
            // the wind instead of accelerating from rest.
            this.xd = drive.x; // born at the gust, not from a standstill
            this.zd = drive.z;
            this.yd = leaf ? 0.02 : 0.02 + random.nextDouble() * 0.04; // sand hops
            this.gravity = leaf ? 0.06f : 0.1f;
            this.friction = 0.96f;
            this.hasPhysics = leaf; // leaves collide and settle on the ground

            // Leaves last 60 to 119 ticks, while sand and snow last 18 to 37.
            this.lifetime = leaf ? 60 + random.nextInt(60) : 18 + random.nextInt(20);
            this.quadSize *= leaf ? 1.4f : 0.7f;
            this.phase = random.nextFloat() * 6.28f;
        }

        @Override
        public void tick() {
            super.tick();
            // Leaves tumble as they cross the gust.
            double flutter = leaf ? Math.sin(this.age * 0.4 + this.phase) * 0.03 : 0;
            // Each tick the horizontal velocity closes 12% of its gap to drive, so with drive.x =
            // 0.1 and xd = 0 it becomes 0.012. The flutter term adds a push along (-drive.z,
            // drive.x), which is perpendicular to the wind, so leaves weave side to side.
            this.xd += (drive.x - this.xd) * 0.12 - drive.z * flutter;
            this.zd += (drive.z - this.zd) * 0.12 + drive.x * flutter;
            // A slower sine adds a small vertical bob to leaves.
            if (leaf) this.yd += Math.sin(this.age * 0.3 + this.phase) * 0.004;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.TERRAIN_SHEET;
        }
    }
}
