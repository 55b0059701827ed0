/*
 * Adds rising steam over surface water in the scauldron biome around the camera. Each client tick
 * it first checks that the camera is in or near that biome. It then samples 36 random columns
 * within 20 blocks of the camera. A column emits one steam particle only when its top block is
 * water in that biome and lies within 40 blocks of camera height.
 */
package net.lorrotix.berksheeplesson.weather.client;

import net.lorrotix.berksheeplesson.eruption.Eruptions;
import net.lorrotix.berksheeplesson.weather.WeatherParticles;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The caldera's steam: lazy white vapour rising off surface water inside the
 * scauldron biome, spawned around the camera when it is in or near that biome.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ScauldronSteam {
    private ScauldronSteam() {}

    private static final int REACH = 20;
    private static final int TRIES = 36;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || mc.isPaused()) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        BlockPos at = BlockPos.containing(cam);
        // This cheap five-point biome check runs before the column loop and skips it entirely far
        // from the caldera.
        if (!near(level, at)) return;

        RandomSource random = level.random;
        var surface = new BlockPos.MutableBlockPos();
        for (int n = 0; n < TRIES; n++) {
            int x = at.getX() + random.nextInt(REACH * 2 + 1) - REACH;
            int z = at.getZ() + random.nextInt(REACH * 2 + 1) - REACH;
            // The heightmap gives the first free Y, so the block at top - 1 is the one tested for
            // water.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            surface.set(x, top - 1, z);
            if (!level.getBlockState(surface).is(Blocks.WATER)) continue;
            // Caldera water only.
            if (!level.getBiome(surface).is(Eruptions.SCAULDRON)) continue;
            // REACH * 2.0 allows 40 blocks of vertical distance.
            if (Math.abs(top - cam.y) > REACH * 2.0) continue;

            double drift = 0.012;
            // Horizontal speed falls in ±0.012 and upward speed in 0.008 to 0.018. Spawning at top
            // - 0.05 starts the vapour just under the water's top edge.
            level.addParticle(WeatherParticles.STEAM.get(),
                    x + random.nextDouble(), top - 0.05, z + random.nextDouble(),
                    (random.nextDouble() - 0.5) * drift * 2.0,
                    0.008 + random.nextDouble() * 0.01,
                    (random.nextDouble() - 0.5) * drift * 2.0);
        }
    }

    /** True when the camera is in the caldera biome or REACH blocks from it along an axis. */
    private static boolean near(ClientLevel level, BlockPos at) {
        if (level.getBiome(at).is(Eruptions.SCAULDRON)) return true;
        // Five positions are probed in all, the camera and four points 20 blocks along each axis
        // at the same Y, so a biome patch lying diagonally or between the probes can be missed.
        for (int[] d : new int[][]{{REACH, 0}, {-REACH, 0}, {0, REACH}, {0, -REACH}}) {
            if (level.getBiome(at.offset(d[0], 0, d[1])).is(Eruptions.SCAULDRON)) return true;
        }
        return false;
    }
}
