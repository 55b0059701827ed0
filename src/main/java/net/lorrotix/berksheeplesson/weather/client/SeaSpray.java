package net.lorrotix.berksheeplesson.weather.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrotix.berksheeplesson.util.MistConfig;
import net.lorrotix.berksheeplesson.weather.Sea;
import net.lorrotix.berksheeplesson.weather.StormCell;
import net.lorrotix.berksheeplesson.weather.Storms;
import net.lorrotix.berksheeplesson.weather.WeatherParticles;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side sea effects: spray plumes where waves break against the shore near the camera, sounds for
 * approaching rogue waves, and gust particles carried by the wind.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class SeaSpray {
    private SeaSpray() {}

    private static final int SEA_SAMPLES = 48;
    private static final double SEA_RADIUS = 30.0;
    // Shore scan around the camera: radius, rescan interval in ticks, and the most columns kept.
    private static final int SHORE_RADIUS = 40;
    private static final int SHORE_RESCAN = 40;
    private static final int SHORE_MAX = 1800;

    // Crest level at which a wave counts as having arrived at the shore.
    private static final double ARRIVES = 0.7;

    /**
     * One scanned water column beside a barrier. rockX and rockZ form a unit vector.
     */
    private static final class Shore {
        final int x;
        final int z;
        final float surface;
        final double rockX;
        final double rockZ; // direction of the barrier, from this column
        double state;       // sea state read from Sea at this column
        /**
         * Placeholder heading until the scan fills in the real one.
         */
        Vec3 heading = new Vec3(1, 0, 0);
        double lastCrest;   // crest on the previous tick, so each arriving wave bursts once

        Shore(final int x, final int z, final float surface, final double rockX, final double rockZ) {
            this.x = x;
            this.z = z;
            this.surface = surface;
            this.rockX = rockX;
            this.rockZ = rockZ;
        }
    }

    private static final List<Shore> SHORE = new ArrayList<>();
    private static ClientLevel shoreLevel;
    private static BlockPos shoreFrom;
    private static long shoreAt;
    private static int shoreRefresh;
    /** Keys of rogue waves whose approach has already been sounded. */
    private static final Set<Long> HEARD = new HashSet<>();

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        final ClientLevel level = mc.level;
        if (level == null) {
            // With no level loaded, client storm data and the shore scan are reset, so nothing
            // carries into the next level.
            Storms.acceptOnClient(false, false, List.of(), List.of());
            SHORE.clear();
            shoreLevel = null;
            return;
        }
        // Paused or windless ticks keep the current shore scan and edge state untouched.
        if (mc.player == null || mc.isPaused() || !Wind.active(level)) return;

        final Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        final RandomSource random = level.random;
        final double time = level.getGameTime();

        plumes(level, cam, random, time);
        rogues(level, cam, random, time);
        gusts(level, cam, random);
    }

    /** Spray plumes where waves, or passing rogue waves, hit the barriers along the scanned shore. */
    private static void plumes(final ClientLevel level, final Vec3 cam, final RandomSource random, final double time) {
        // Far above or below the sea, the scan is dropped. Back near sea level it is rebuilt only
        // when the rescan condition next holds, up to SHORE_RESCAN ticks later.
        if (Math.abs(cam.y - level.getSeaLevel()) > 80) {
            SHORE.clear();
            return;
        }

        final BlockPos here = BlockPos.containing(cam);
        final long now = level.getGameTime();
        // Rescan when the level changes, on the first call, every SHORE_RESCAN ticks, or once the
        // camera has moved more than 8 blocks (Manhattan) from the last scan centre. The absolute
        // difference also triggers a rescan if game time jumps backwards.
        if (level != shoreLevel || shoreFrom == null || Math.abs(now - shoreAt) >= SHORE_RESCAN || here.distManhattan(shoreFrom) > 8) {
            scanShore(level, here);
            shoreAt = now;
        }
        if (SHORE.isEmpty()) return;

        // Refreshes about a twentieth of the columns per tick, round-robin, so every column is
        // re-read roughly once a second. For example, 1800 columns gives 91 per tick, and 5
        // columns gives 1.
        final int refresh = Math.max(1, SHORE.size() / 20 + 1);
        for (int i = 0; i < refresh; i++) {
            final Shore shore = SHORE.get(shoreRefresh++ % SHORE.size());
            shore.state = Sea.state(level, shore.x + 0.5, shore.z + 0.5, time);
            shore.heading = Sea.heading(level, shore.x + 0.5, shore.z + 0.5);
        }

        final List<StormCell.Rogue> rogues = new ArrayList<>();
        for (final StormCell cell : Storms.cells(level)) {
            final StormCell.Rogue wave = cell.rogue(time);
            if (wave != null) rogues.add(wave);
        }

        for (final Shore shore : SHORE) {
            final double px = shore.x + 0.5;
            final double pz = shore.z + 0.5;
            final double into = shore.heading.x * shore.rockX + shore.heading.z * shore.rockZ; // 1 = heading straight at the barrier

            double height = 0;
            final double crest = shore.state >= 0.5 ? Sea.crest(shore.heading, shore.state, px, pz, time) : 0;
            // Bursts only on the rising edge through ARRIVES, so a crest that stays high fires
            // once. Below state 0.5 the crest is 0, which resets the edge.
            final boolean arrives = crest > ARRIVES && shore.lastCrest <= ARRIVES;
            shore.lastCrest = crest;
            // Waves running along or away from the barrier (into at most 0.15) make no plume.
            // Otherwise the height is 75% to 100% of plumeHeight, depending on how squarely the
            // wave hits.
            if (arrives && into > 0.15) height = plumeHeight(shore.state) * (0.75 + 0.25 * into);

            for (final StormCell.Rogue wave : rogues) {
                final double a = wave.ahead(px, pz);
                // A rogue wave sprays when it is just arriving (0 to 0.51 blocks ahead) and within
                // its half width sideways. This can raise the plume above the ordinary wave
                // height.
                if (a > 0 && a <= 0.51 && Math.abs(wave.across(px, pz)) < wave.halfWidth())
                    height = Math.max(height, wave.height() * 0.6);
            }
            if (height <= 0) continue;

            // A nearby storm makes the plume taller.
            final double storm = storm(level, px, pz, time);
            height *= 1 + 0.8 * storm;

            final double far = cam.distanceTo(new Vec3(px, shore.surface, pz));
            // Distance thinning: within 32 blocks a plume always fires. At 64 blocks it fires half
            // the time, and at 128 blocks a quarter of the time.
            if (random.nextDouble() > Math.min(1, 32.0 / Math.max(1, far))) continue;
            burst(level, random, shore, height);
            if (storm > 0.2) surf(level, random, shore, storm);
        }
    }

    /** Strongest storm cell at this point, capped at 1 and scaled by how far storms reach here. */
    private static double storm(final ClientLevel level, final double x, final double z, final double time) {
        double storm = 0;
        for (final StormCell cell : Storms.cells(level)) storm = Math.max(storm, cell.strengthAt(x, z, time));
        // Points with no storm strength return 0 without querying Wind.stormReach.
        return storm <= 0 ? 0 : Math.min(1, storm) * Wind.stormReach(level, x, z);
    }

    /** Storm surf washing up past the barrier, when the block there is not solid. */
    private static void surf(final ClientLevel level, final RandomSource random, final Shore shore, final double storm) {
        // This is the block one step toward the barrier, at sea level.
        final BlockPos land = BlockPos.containing(shore.x + 0.5 + shore.rockX, shore.surface, shore.z + 0.5 + shore.rockZ);
        if (level.getBlockState(land).isSolid()) return; // a wall, nothing to wash onto

        final double reach = 1 + storm * 1.5;
        final int count = 6 + (int) (storm * 10);
        for (int n = MistConfig.particles(count); n-- > 0; ) {
            final double d = random.nextDouble() * reach;
            final double along = random.nextGaussian() * 0.6;
            // d runs toward the barrier. along runs sideways along it through the perpendicular
            // (-rockZ, rockX).
            level.addParticle(ParticleTypes.SPLASH, shore.x + 0.5 + shore.rockX * d - shore.rockZ * along,
                    shore.surface + 0.1, shore.z + 0.5 + shore.rockZ * d + shore.rockX * along,
                    shore.rockX * 0.1, 0.1, shore.rockZ * 0.1);
        }
        if (random.nextInt(4) == 0)
            level.playLocalSound(land.getX(), shore.surface, land.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.AMBIENT,
                    0.15F + 0.2F * (float) storm, 0.7F + random.nextFloat() * 0.2F, false);
    }

    /** Plume height for a sea state, capped at 3.5 blocks. */
    static double plumeHeight(final double state) {
        // For example, state 0.5 gives 0.95 blocks and state 4 gives 3.4. The cap takes over above
        // a state of about 4.14.
        return Math.min(3.5, 0.6 + 0.7 * state);
    }

    /**
     * One plume from a shore column: a sheet of spray thrown up against the barrier, a fan of spray blown back
     * off it, foam at the foot and falling drops, with an occasional splash sound.
     */
    private static void burst(final ClientLevel level, final RandomSource random, final Shore shore, final double height) {
        // Offsets stay under half a block, so the plume starts inside the water column's own
        // block, at the barrier side.
        final double x = shore.x + 0.5 + shore.rockX * 0.45; // close to the barrier
        final double z = shore.z + 0.5 + shore.rockZ * 0.45;
        final double foot = shore.surface - 0.05;

        // Sheet thrown nearly straight up.
        final int sheet = 8 + (int) (height * 10);
        for (int n = MistConfig.particles(sheet); n-- > 0; ) {
            final double reach = height * (0.7 + 0.5 * random.nextDouble());
            // Launch speed grows with the square root of the wanted reach, so doubling the reach
            // raises the speed by about 1.41×.
            final double up = Math.sqrt(0.08 * reach) * 1.05;
            final double along = (random.nextDouble() - 0.5) * 1.8;
            level.addParticle(WeatherParticles.SPRAY.get(),
                    x - shore.rockZ * along, foot, z + shore.rockX * along,
                    -shore.rockX * 0.02 + random.nextGaussian() * 0.015, up, -shore.rockZ * 0.02 + random.nextGaussian() * 0.015);
        }

        // Fan thrown back away from the barrier.
        final int fan = 10 + (int) (height * 12);
        for (int n = MistConfig.particles(fan); n-- > 0; ) {
            final double reach = height * (0.3 + 0.6 * random.nextDouble());
            final double up = Math.sqrt(0.08 * reach);
            final double outward = 0.08 + random.nextDouble() * 0.12 * (0.6 + 0.4 * height);
            final double along = random.nextGaussian() * 0.7;
            final double spread = random.nextGaussian() * 0.05;
            level.addParticle(WeatherParticles.SPRAY.get(),
                    x - shore.rockZ * along, foot, z + shore.rockX * along,
                    -shore.rockX * outward - shore.rockZ * spread, up, -shore.rockZ * outward + shore.rockX * spread);
        }

        // Foam at the foot.
        final int foam = 8 + (int) (height * 6);
        for (int n = MistConfig.particles(foam); n-- > 0; ) {
            final double along = (random.nextDouble() - 0.5) * 2.0;
            final double off = random.nextDouble() * 1.2;
            level.addParticle(ParticleTypes.SPLASH,
                    x - shore.rockZ * along - shore.rockX * off, shore.surface + 0.05, z + shore.rockX * along - shore.rockZ * off,
                    -shore.rockX * 0.08, 0.15 + 0.05 * height, -shore.rockZ * 0.08);
        }
        // Drops falling from up in the plume.
        final int drops = (int) (height * 4);
        for (int n = MistConfig.particles(drops); n-- > 0; ) {
            final double along = (random.nextDouble() - 0.5) * 1.6;
            level.addParticle(ParticleTypes.FALLING_WATER,
                    x - shore.rockZ * along - shore.rockX * 0.3, foot + height * (0.5 + 0.5 * random.nextDouble()),
                    z + shore.rockX * along - shore.rockZ * 0.3, 0, 0, 0);
        }

        if (random.nextInt(3) == 0)
            level.playLocalSound(x, shore.surface, z, SoundEvents.GENERIC_SPLASH, SoundSource.AMBIENT,
                    0.2F + 0.12F * (float) height, 0.75F + random.nextFloat() * 0.25F, false);
    }

    /** Collects sea-level water columns next to a barrier, in rings outward from the centre. */
    private static void scanShore(final ClientLevel level, final BlockPos centre) {
        SHORE.clear();
        shoreLevel = level;
        shoreFrom = centre;
        final int sea = level.getSeaLevel();
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();

        // Rings grow outward by Chebyshev distance, so when the SHORE_MAX cap is reached the
        // columns kept are the ones nearest the camera.
        for (int r = 0; r <= SHORE_RADIUS && SHORE.size() < SHORE_MAX; r++)
            for (int dx = -r; dx <= r && SHORE.size() < SHORE_MAX; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Only the border of the square belongs to ring r. The inner cells were
                    // covered by smaller rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    final int x = centre.getX() + dx;
                    final int z = centre.getZ() + dz;
                    pos.set(x, sea - 1, z);
                    // Needs water one block below sea level with air above it, which means an open
                    // water surface at sea level.
                    if (!level.isLoaded(pos) || !level.getFluidState(pos).is(FluidTags.WATER) || !level.getBlockState(pos.above()).isAir())
                        continue;

                    // A side counts as barrier if it is solid and dry at sea level, or solid just above it.
                    double rx = 0;
                    double rz = 0;
                    for (final Direction side : Direction.Plane.HORIZONTAL) {
                        next.setWithOffset(pos, side);
                        boolean rock = level.getFluidState(next).isEmpty() && level.getBlockState(next).isSolid();
                        next.move(Direction.UP);
                        rock |= level.getBlockState(next).isSolid();
                        if (rock) {
                            rx += side.getStepX();
                            rz += side.getStepZ();
                        }
                    }
                    // Barriers on opposite sides cancel, so a channel between two walls sums to
                    // zero and is skipped. Two adjacent sides give length √2, which normalises to
                    // a diagonal of about (0.71, 0.71).
                    final double length = Math.sqrt(rx * rx + rz * rz);
                    if (length < 0.5) continue;
                    SHORE.add(new Shore(x, z, sea, rx / length, rz / length));
                    if (SHORE.size() >= SHORE_MAX) {
                        break;
                    }
                }
        // Fill in the sea state now; lastCrest starts high so no column bursts on the first tick.
        final double time = level.getGameTime();
        for (final Shore shore : SHORE) {
            shore.state = Sea.state(level, shore.x + 0.5, shore.z + 0.5, time);
            shore.heading = Sea.heading(level, shore.x + 0.5, shore.z + 0.5);
            shore.lastCrest = 1;
        }
    }

    /** A warning sound once as a rogue wave approaches the camera, and a loud splash when it passes over it. */
    private static void rogues(final ClientLevel level, final Vec3 cam, final RandomSource random, final double time) {
        for (final StormCell cell : Storms.cells(level)) {
            final StormCell.Rogue wave = cell.rogue(time);
            if (wave == null) continue;
            final double ahead = wave.ahead(cam.x, cam.z);
            final double across = wave.across(cam.x, cam.z);
            // Skips waves well outside a window around the camera: more than 48 blocks beyond the
            // half width sideways, or ahead of the camera outside -64 to 96.
            if (Math.abs(across) > wave.halfWidth() + 48 || ahead < -64 || ahead > 96) continue;

            // HEARD.add is false for a key already sounded, so each wave warns only once while it
            // is 0 to 48 blocks ahead.
            if (ahead > 0 && ahead < 48 && HEARD.add(wave.key())) {
                level.playLocalSound(cam.x - wave.dirX() * 20, cam.y, cam.z - wave.dirZ() * 20,
                        SoundEvents.GENERIC_SPLASH, SoundSource.WEATHER, 2.5F, 0.45F, false);
                // Clearing bounds the set at 65 keys. A wave still in range may then be sounded a
                // second time.
                if (HEARD.size() > 64) HEARD.clear();
            }
            // The wave is passing over the camera.
            if (ahead > -1.0 && ahead <= 0.5 && Math.abs(across) < wave.halfWidth())
                level.playLocalSound(cam.x, cam.y, cam.z, SoundEvents.GENERIC_SPLASH, SoundSource.WEATHER, 3F, 0.6F, false);
        }
    }

    /** Whether the column at x, z is open water at sea level. */
    static boolean overWater(final ClientLevel level, final double x, final double z) {
        final BlockPos pos = BlockPos.containing(x, level.getSeaLevel() - 1, z);
        // Unloaded columns count as water.
        if (!level.isLoaded(pos)) return true; // unknown, assume water
        final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        // Open water needs nothing motion-blocking above sea level, and water at the block just
        // below it.
        return top <= level.getSeaLevel() && level.getFluidState(pos).is(FluidTags.WATER);
    }

    /**
     * Gust particles in the air around the camera, more of them the stronger the wind felt there, each
     * moving with the wind at its own spot.
     */
    private static void gusts(final ClientLevel level, final Vec3 cam, final RandomSource random) {
        final Vec3 here = Wind.at(level, cam.x, cam.y, cam.z);
        final double strength = Wind.felt(here).length();
        if (strength < 0.5) return;

        // Whole particles come from rounding (strength - 0.4) × 3, plus one more by chance. For
        // example, strength 1.0 gives 2, plus 1 with probability 0.6.
        final int count = (int) Math.round((strength - 0.4) * 3) + (random.nextDouble() < (strength - 0.4) % 1 ? 1 : 0);
        for (int i = MistConfig.particles(count); i-- > 0; ) {
            final double x = cam.x + (random.nextDouble() * 2 - 1) * 16;
            // The vertical spread is skewed upward, from 3.6 blocks below to 8.4 above the camera.
            final double y = cam.y + (random.nextDouble() * 2 - 0.6) * 6;
            final double z = cam.z + (random.nextDouble() * 2 - 1) * 16;
            final BlockPos at = BlockPos.containing(x, y, z);
            if (!level.getBlockState(at).isAir()) continue;
            final Vec3 wind = Wind.felt(Wind.at(level, x, y, z));
            // 0.16 is 0.4 squared, so spots where the felt wind is below 0.4 get no gust.
            if (wind.lengthSqr() < 0.16) continue;
            level.addParticle(WeatherParticles.GUST.get(), x, y, z, wind.x * 0.35, (random.nextDouble() - 0.5) * 0.02, wind.z * 0.35);
        }
    }
}
