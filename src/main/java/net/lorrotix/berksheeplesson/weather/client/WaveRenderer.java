/*
 * Renders a stepped, blocky wave surface over open sea on the client, using two event handlers
 * that share static grids. The client tick handler first decides whether wind or a nearby
 * whirlpool calls for waves at all. If so, it rescans an 81 by 81 block grid around the camera
 * when the camera drifts or the scan goes stale, resamples a coarse sea-state grid every 10 ticks,
 * refreshes a 4-block far ring while wind blows, tells the algae spread which whirlpools are
 * swallowing blocks, and spawns spray, splashes, sparks, sounds and bubbles. On the first frame of
 * each game tick, the render handler turns those grids into step heights, cover, shade and foam
 * for the near grid, the far ring and separate grids for outlying whirlpools, then emits quads
 * into one translucent wave layer (only funnel walls when the camera is under water). Finally it
 * redraws floating blocks raised to their column's wave height through a tinting vertex wrapper,
 * but only when the tick handler has scanned the current level.
 */
package net.lorrotix.berksheeplesson.weather.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.client.AlgaeSpread;
import net.lorrotix.berksheeplesson.util.MistConfig;
import net.lorrotix.berksheeplesson.weather.BoatWaves;
import net.lorrotix.berksheeplesson.weather.Sea;
import net.lorrotix.berksheeplesson.weather.StormCell;
import net.lorrotix.berksheeplesson.weather.Storms;
import net.lorrotix.berksheeplesson.weather.WeatherParticles;
import net.lorrotix.berksheeplesson.weather.Whirlpools;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Draws raised wave steps on the sea around the camera, a coarser far ring, whirlpool
 * surfaces and funnels, the glow tide, and lifts floating algae onto the waves.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class WaveRenderer {
    /**
     * Half-width of the near grid in blocks. SIZE is 2 * 40 + 1 = 81 columns per side, and every
     * near array has 81 * 81 = 6561 slots indexed as i * SIZE + j, with i running along x and j
     * along z from the corner (gridX - RADIUS, gridZ - RADIUS).
     */
    private static final int RADIUS = 40;
    private static final int SIZE = 81;
    /**
     * Step heights are counted in eighths of a block, so the cap of 64 limits any raised column to
     * 8 blocks above the surface and keeps the value within a byte.
     */
    private static final int MAX_STEPS = 64;
    /**
     * Sprite key for the vanilla still water texture, stretched over every wave, disc, funnel and
     * glow quad.
     */
    private static final ResourceLocation WATER = ResourceLocation.fromNamespaceAndPath("minecraft",
            "block/water_still");
    private static final float LIFT = 0.22F;
    /**
     * Level the near grid was scanned for. Null means there is no valid grid, and onRender draws
     * nothing unless the current level matches this field.
     */
    private static ClientLevel gridLevel;
    /**
     * Centre column of the near grid, set only by scan; every near array and the coarse sea
     * samples are laid out relative to it.
     */
    private static int gridX;
    private static int gridZ;
    /**
     * Game time of the last scan, used to rescan once more than 40 ticks have passed even when the
     * camera stays put.
     */
    private static long gridAt;
    /**
     * Whether each near column is open sea. fadeAt reads it for neighbours, and the wall code uses
     * it so no wave side is built against a non-open column.
     */
    private static final boolean[] OPEN = new boolean[6561];
    /**
     * Edge fade from 0 to 1 per column. 0 also marks closed columns, which steps and glow skip.
     */
    private static final float[] FADE = new float[6561];
    /**
     * Averaged biome water colour of each open column as a packed 0xRRGGBB int, sampled one block
     * below sea level.
     */
    private static final int[] COLOUR = new int[6561];
    /**
     * Raw sea heading per column, stored unnormalised. steps divides by its length and skips
     * crests when that length is almost zero.
     */
    private static final float[] HEAD_X = new float[6561];
    private static final float[] HEAD_Z = new float[6561];
    /**
     * The coarse sea-state grid samples every 8 blocks. Its 12 samples span 11 intervals, or 88
     * blocks, more than the 81-block grid, so stateAt always has a following sample to blend with.
     */
    private static final int COARSE = 8;
    private static final int COARSE_SIZE = 12;
    /**
     * Ticks between coarse sea-state resamples; onRender eases from the old samples to the new
     * ones over this span.
     */
    private static final int SEA_EVERY = 10;
    /**
     * Current coarse sea-state samples, 12 * 12, indexed a * COARSE_SIZE + b.
     */
    private static final float[] STATE = new float[144];
    /**
     * Previous samples, kept so step heights can ease between the two sets instead of jumping when
     * the sea is resampled.
     */
    private static final float[] STATE_BEFORE = new float[144];
    /**
     * Game time of the last sea-state resample, the zero point of the easing factor.
     */
    private static long seaAt;
    /**
     * Per-column wave height in eighths of a block, rebuilt once per game tick by steps.
     */
    private static final byte[] STEPS = new byte[6561];
    /**
     * True where a whirlpool lifts the column and the column ends up with at least one step. This
     * makes liftAlgae handle the column even beyond the lift distance.
     */
    private static final boolean[] POOL = new boolean[6561];
    /**
     * Per-column foam flag. It whitens the top quad, brightens lifted blocks and is the only place
     * crestSpray throws spray from.
     */
    private static final boolean[] FOAM = new boolean[6561];
    /**
     * Per-column opacity factor from 0 to 1: the product of sea roughness, edge fade and rim fade.
     * Zero means the column is not drawn.
     */
    private static final float[] COVER = new float[6561];
    /**
     * Whirlpool darkness of each column. It dims both the water colour and lifted blocks and
     * thickens the top's alpha.
     */
    private static final float[] SHADE = new float[6561];
    /**
     * Marks columns whose block at sea level counts as floating according to Sea.floats; these are
     * the candidates liftAlgae redraws.
     */
    private static final boolean[] ALGAE = new boolean[6561];
    /**
     * SHEET is true where SHEET_KIND is non-zero. The kind is 1, 2 or 3 for the three sea-track
     * blocks and indexes MESHES, MESH_SPRITES and MESH_LIGHTS.
     */
    private static final boolean[] SHEET = new boolean[6561];
    private static final byte[] SHEET_KIND = new byte[6561];
    /**
     * Set during scan when any near column holds a floating block. It gates fetching mesh sprites
     * and the whole liftAlgae pass.
     */
    private static boolean anyAlgae;
    /**
     * The far ring uses 4-block cells. FAR_SIZE is 2 * 48 + 1 = 97 cells per side, and 48 cells of
     * 4 blocks give 192 blocks from the centre cell to the edge, so the far arrays hold 97 * 97 =
     * 9409 entries.
     */
    private static final int FAR_CELL = 4;
    private static final int FAR_RADIUS = 192;
    private static final int FAR_SIZE = 97;
    /**
     * Ticks between sea-state refreshes of the far ring while the camera stays in the same cell.
     */
    private static final int FAR_EVERY = 20;
    /**
     * Distance at which far cells start to fade in. (d - 34) / 6 reaches full cover at 40 blocks,
     * the near grid's radius, so the two layers overlap over those 6 blocks.
     */
    private static final int BLEND_FROM = 34;

    private WaveRenderer() {}

    /**
     * Runs after every client tick to keep the near grid, sea samples, far ring and swallowed
     * whirlpool set current, then spawns spray, splashes, glow sparks, whirlpool sounds and funnel
     * bubbles. onRender only reads what this handler leaves behind.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level != null && mc.player != null) {
            Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
            // With no wind and no whirlpool within the render reach there is nothing to draw. The
            // grid is dropped, and swallow gets an empty list, which clears any whirlpool set
            // handed to the algae spread earlier.
            if (!Wind.active(level) && (!Whirlpools.hasGenerators(level)
                    || Whirlpools.near(level, cam.x, cam.z, seenReach(mc), level.getGameTime()).isEmpty())) {
                gridLevel = null;
                swallow(mc, level, List.of());
                return;
            }
            int cx = Mth.floor(cam.x);
            int cz = Mth.floor(cam.z);
            long now = level.getGameTime();
            // Rescan the near grid when the camera drifts or the scan has gone stale.
            if (level != gridLevel || Math.abs(cx - gridX) > 4 || Math.abs(cz - gridZ) > 4
                    || Math.abs(now - gridAt) > 40L) {
                // moved is true for any change of level or centre column. A rescan with the same
                // centre, forced only by age, keeps the sea samples.
                boolean moved = level != gridLevel || cx != gridX || cz != gridZ;
                // scan must come before sea, because sea places its samples around the gridX and
                // gridZ that scan has just set.
                scan(level, cx, cz);
                gridAt = now;
                if (moved) {
                    sea(level, now);
                    // After a move the old samples belong to another area, so both buffers get the
                    // fresh values and step heights do not ease from a stale position.
                    System.arraycopy(STATE, 0, STATE_BEFORE, 0, STATE.length);
                    seaAt = now;
                }
            }
            // Every 10 ticks the current samples become the previous ones before resampling.
            // onRender then eases with (tick - seaAt) / 10, so 4 ticks after a resample the
            // heights are 40% of the way to the new state.
            if (Math.abs(now - seaAt) >= SEA_EVERY) {
                System.arraycopy(STATE, 0, STATE_BEFORE, 0, STATE.length);
                sea(level, now);
                seaAt = now;
            }
            // The far ring is only refreshed while the wind is active. Whirlpools near the camera
            // are handled by the near grid and by farPoolSteps.
            if (Wind.active(level)) {
                farScan(level, cam.x, cam.z, now);
            }
            // Whirlpools are looked up around the grid centre with the grid radius, because
            // swallow only keeps pools that fit well inside the near grid.
            swallow(mc, level, Whirlpools.near(level, gridX, gridZ, RADIUS, now));
            // Particle effects are skipped while paused, but whirlpoolSounds runs either way.
            if (!mc.isPaused()) {
                crestSpray(level, cam, now);
                bowSplash(level, cam, now);
                GlowTide.sparks(level, cam, GlowTide.strength(level, 1.0F));
            }
            whirlpoolSounds(level, cam, now);
            if (!mc.isPaused()) {
                funnelBubbles(level, cam, now);
            }
            return;
        }
        // Without a level or player the grid is dropped, so onRender stops drawing.
        gridLevel = null;
    }

    /** Reads which columns are open sea around the camera, with their colour, heading and floating blocks. */
    private static void scan(ClientLevel level, int cx, int cz) {
        gridLevel = level;
        gridX = cx;
        gridZ = cz;
        int x0 = cx - RADIUS;
        int z0 = cz - RADIUS;
        // Every OPEN flag is filled before the second pass, because fadeAt looks up to three
        // columns away in any direction and needs the neighbours' flags already set.
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                OPEN[i * SIZE + j] = Sea.open(level, x0 + i, z0 + j);
            }
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        anyAlgae = false;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                int k = i * SIZE + j;
                // Per-column flags are cleared first so closed columns never keep values from the
                // previous grid position.
                ALGAE[k] = false;
                SHEET[k] = false;
                SHEET_KIND[k] = 0;
                if (!OPEN[k]) {
                    FADE[k] = 0.0F;
                } else {
                    FADE[k] = fadeAt(level, i, j, x0, z0);
                    // The colour is taken from the water block one below sea level, while the
                    // floating-block check reads the block at sea level itself.
                    pos.set(x0 + i, level.getSeaLevel() - 1, z0 + j);
                    COLOUR[k] = BiomeColors.getAverageWaterColor(level, pos);
                    Vec3 heading = Sea.heading(level, x0 + i + 0.5, z0 + j + 0.5);
                    HEAD_X[k] = (float) heading.x;
                    HEAD_Z[k] = (float) heading.z;
                    BlockState over = level.getBlockState(pos.set(x0 + i, level.getSeaLevel(), z0 + j));
                    ALGAE[k] = Sea.floats(over);
                    // Kinds 1, 2 and 3 stand for the plain, frozen and ash sea-track blocks; any
                    // other block gives 0.
                    SHEET_KIND[k] = (byte) (over.is(ModBlocks.SEA_TRACK.get()) ? 1
                            : over.is(ModBlocks.FROZEN_SEA_TRACK.get()) ? 2
                            : over.is(ModBlocks.ASH_SEA_TRACK.get()) ? 3 : 0);
                    SHEET[k] = SHEET_KIND[k] != 0;
                    anyAlgae |= ALGAE[k];
                }
            }
        }
    }

    /** Fades waves out within three blocks of the nearest non-open column. */
    private static float fadeAt(ClientLevel level, int i, int j, int x0, int z0) {
        // Rings are square: ring r covers the cells whose larger offset equals r, so r = 1 is the
        // 8 neighbours and r = 3 is the 24 cells three away.
        for (int r = 1; r <= 3; r++) {
            for (int di = -r; di <= r; di++) {
                for (int dj = -r; dj <= r; dj++) {
                    if (Math.max(Math.abs(di), Math.abs(dj)) == r) {
                        int a = i + di;
                        int b = j + dj;
                        // Neighbours outside the grid are queried directly, so edge columns still
                        // fade correctly.
                        boolean open = a >= 0 && b >= 0 && a < SIZE && b < SIZE ? OPEN[a * SIZE + b]
                                : Sea.open(level, x0 + a, z0 + b);
                        if (!open) {
                            // A closed column in ring 1 gives 0, in ring 2 gives 1/3 and in ring 3
                            // gives 2/3. With none within three blocks the column gets the full 1.
                            return (r - 1) / 3.0F;
                        }
                    }
                }
            }
        }
        return 1.0F;
    }

    /** Samples the sea state on a coarse 8-block grid over the near area. */
    private static void sea(ClientLevel level, long now) {
        // Sample (a, b) sits at block (x0 + 8a, z0 + 8b), so grid column i falls between samples i
        // / 8 and i / 8 + 1.
        int x0 = gridX - RADIUS;
        int z0 = gridZ - RADIUS;
        for (int a = 0; a < COARSE_SIZE; a++) {
            for (int b = 0; b < COARSE_SIZE; b++) {
                STATE[a * COARSE_SIZE + b] = (float) Sea.state(level, x0 + a * COARSE, z0 + b * COARSE, now);
            }
        }
    }

    /**
     * Blends the sea state at near column (i, j) from the coarse samples, and eases between the
     * previous and current sample sets by ease in 0..1.
     */
    private static double stateAt(int i, int j, double ease) {
        double gx = i / 8.0;
        double gz = j / 8.0;
        // Clamping to 10 keeps a + 1 within the 12-sample grid. For i = 37 the coarse position is
        // 4.625, giving a = 4 and fx = 0.625; for i = 80 it is exactly 10, with fx = 0.
        int a = Math.min(10, (int) gx);
        int b = Math.min(10, (int) gz);
        double fx = gx - a;
        double fz = gz - b;
        // With ease 0 the previous samples are used and with 1 the current ones; crestSpray passes
        // 1.
        return Mth.lerp(ease, bilerp(STATE_BEFORE, a, b, fx, fz), bilerp(STATE, a, b, fx, fz));
    }

    /**
     * Bilinear blend of four neighbouring samples: first along x at rows b and b + 1, then along z
     * between the two results.
     */
    private static double bilerp(float[] grid, int a, int b, double fx, double fz) {
        double top = Mth.lerp(fx, grid[a * COARSE_SIZE + b], grid[(a + 1) * COARSE_SIZE + b]);
        double bottom = Mth.lerp(fx, grid[a * COARSE_SIZE + b + 1], grid[(a + 1) * COARSE_SIZE + b + 1]);
        return Mth.lerp(fz, top, bottom);
    }

    /** Works out the step height, cover, shade and foam of every near column; returns whether any is drawn. */
    private static boolean steps(double time, List<Whirlpools.Whirlpool> pools, List<StormCell.Rogue> rogues,
            double ease) {
        // Columns are visited in grid order and every output array is reset first, so columns that
        // drop out keep no old heights.
        int x0 = gridX - RADIUS;
        int z0 = gridZ - RADIUS;
        boolean any = false;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                int k = i * SIZE + j;
                STEPS[k] = 0;
                POOL[k] = false;
                FOAM[k] = false;
                COVER[k] = 0.0F;
                SHADE[k] = 0.0F;
                float fade = FADE[k];
                // Zero fade marks closed columns or columns touching non-open water; these stay
                // flat and invisible.
                if (!(fade <= 0.0F)) {
                    double x = x0 + i + 0.5;
                    double z = z0 + j + 0.5;
                    double state = stateAt(i, j, ease);
                    // calm damps wind waves near a whirlpool. Inside 1.3 radii it becomes 1 -
                    // strength * (1 - near²), so with radius 10, distance 6.5 and strength 0.8,
                    // near is 0.5 and calm drops to 0.4.
                    double calm = 1.0;
                    double pool = 0.0;
                    double dark = 0.0;
                    boolean armFoam = false;
                    for (Whirlpools.Whirlpool w : pools) {
                        double d = w.distance(x, z);
                        double near = d / (w.radius() * 1.3);
                        if (near < 1.0) {
                            calm = Math.min(calm, 1.0 - w.strength() * (1.0 - near * near));
                        }
                        // shape is null where the whirlpool has no effect. Otherwise element 0 is
                        // its surface lift in blocks, element 1 its darkness, and a positive
                        // element 2 marks a foaming arm; overlapping pools keep the largest
                        // values.
                        double[] shape = Whirlpools.shape(w, x, z, time);
                        if (shape == null) {
                            continue;
                        }
                        pool = Math.max(pool, shape[0]);
                        dark = Math.max(dark, shape[1]);
                        armFoam |= shape[2] > 0.0;
                    }
                    double rogue = 0.0;
                    boolean rogueFoam = false;
                    // Rogue waves add their height scaled by how strongly this column is hit; hits
                    // above 0.85 count as foam.
                    for (StormCell.Rogue wave : rogues) {
                        double at = wave.at(x, z);
                        if (at <= 0.0) {
                            continue;
                        }
                        rogue = Math.max(rogue, at * wave.height());
                        rogueFoam |= at > 0.85;
                    }
                    // Columns get cover only when the sea is rough enough (state at least 0.5) or
                    // a whirlpool or rogue wave lifts them.
                    if (!(state < 0.5) || !(pool <= 0.0) || !(rogue <= 0.0)) {
                        double ri = i - RADIUS;
                        double rj = j - RADIUS;
                        // The rim fades cover over the last 6 blocks before the smaller of the
                        // grid radius and the configured wave distance. With a limit of 40, a
                        // column 37 blocks from the centre gets rim 0.5.
                        int limit = Math.min(RADIUS, farReach());
                        float rim = (float) Mth.clamp((limit - Math.sqrt(ri * ri + rj * rj)) / 6.0, 0.0, 1.0);
                        // Whirlpool columns ignore the rim, so the pool is not cut off at the edge
                        // of the configured distance.
                        if (pool > 0.0 || dark > 0.0) {
                            rim = 1.0F;
                        }
                        // Roughness maps state 0.5 to 0 and state 1.0 to full cover, so state 0.75
                        // gives 0.5. Whirlpools and rogue waves force full cover.
                        float sea = (float) Mth.clamp((state - 0.5) * 2.0, 0.0, 1.0);
                        if (pool > 0.0 || rogue > 0.0) {
                            sea = 1.0F;
                        }
                        COVER[k] = sea * fade * rim;
                        SHADE[k] = (float) dark;
                        // any is set even if the column ends with zero steps, because a covered
                        // column still gets a flat tinted top.
                        any = true;
                        int waveSteps = 0;
                        int ripple = 0;
                        double crest = 0.0;
                        double hx = HEAD_X[k];
                        double hz = HEAD_Z[k];
                        double hl = Math.sqrt(hx * hx + hz * hz);
                        // Wind waves need a rough enough sea and a usable heading. The normalised
                        // heading feeds Sea.crest, whose value scales the amplitude into steps,
                        // further reduced by edge fade and whirlpool calm.
                        if (state >= 0.5 && hl > 0.0001) {
                            Vec3 heading = new Vec3(hx / hl, 0.0, hz / hl);
                            crest = Sea.crest(heading, state, x, z, time);
                            waveSteps = (int) Math.round(Sea.amplitude(state) * crest * fade * calm * 8.0);
                            // Ripple layers add small steps on top: the ripple value is scaled by
                            // layers + 1, truncated and capped at layers, so with 2 layers a
                            // ripple of 0.5 gives 1 extra step.
                            int layers = (int) Math.round(Sea.rippleLayers(state) * Math.min(fade, calm));
                            ripple = layers <= 0 ? 0
                                    : Math.min(layers, (int) (Sea.ripple(heading, x, z, time) * (layers + 1)));
                        }
                        // Whirlpool lift and rogue height are in blocks, so a lift of 0.5 at full
                        // fade adds 4 steps, half a block.
                        int extra = (int) Math.round((pool + rogue) * fade * 8.0);
                        // Columns with cover below 0.3 stay flat, and the total is capped at 64
                        // steps.
                        int steps = COVER[k] < 0.3F ? 0 : Math.min(MAX_STEPS, waveSteps + ripple + extra);
                        STEPS[k] = (byte) steps;
                        POOL[k] = pool > 0.0 && steps > 0;
                        // Foam comes from three sources: rough sea (state 1.5 or more) with a
                        // crest above 0.8 and at least 3 wind steps, a whirlpool arm, or a rogue
                        // wave that hits hard and stands over half a block.
                        FOAM[k] = state >= 1.5 && waveSteps >= 3 && crest > 0.8 || armFoam || rogueFoam && rogue > 0.5;
                    }
                }
            }
        }
        return any;
    }

    /**
     * Far-ring arrays of 97 * 97 cells, each 4 * 4 blocks, indexed a * FAR_SIZE + b. Cell (48, 48)
     * is the camera's cell at scan time.
     */
    private static final boolean[] FAR_OPEN = new boolean[9409];
    private static final int[] FAR_COLOUR = new int[9409];
    private static final float[] FAR_STATE = new float[9409];
    private static final float[] FAR_HX = new float[9409];
    private static final float[] FAR_HZ = new float[9409];
    private static final byte[] FAR_STEPS = new byte[9409];
    private static final float[] FAR_COVER = new float[9409];
    /**
     * Camera cell of the last far scan. Integer.MIN_VALUE means the ring has never been scanned,
     * which onRender checks before using it.
     */
    private static int farX = Integer.MIN_VALUE;
    private static int farZ;
    /**
     * Reach used at the last far scan. -1 differs from any configured distance, so the first call
     * always counts as moved.
     */
    private static int farScanned = -1;
    private static long farAt;

    /**
     * Configured wave distance in blocks; it bounds both the far ring and the rim of the near
     * grid.
     */
    private static int farReach() {
        return MistConfig.waveDistance();
    }

    /** Scans the far ring in 4-block cells; open water is only re-read when the camera or reach changes. */
    private static void farScan(ClientLevel level, double camX, double camZ, long now) {
        // floorDiv keeps cells aligned for negative coordinates: block -1 falls in cell -1 and
        // block 5 in cell 1.
        int fx = Math.floorDiv(Mth.floor(camX), FAR_CELL);
        int fz = Math.floorDiv(Mth.floor(camZ), FAR_CELL);
        int reach = farReach();
        boolean moved = fx != farX || fz != farZ || reach != farScanned;
        // Without a move the scan still refreshes the sea state every 20 ticks, while colour,
        // heading and open flags are kept.
        if (!moved && Math.abs(now - farAt) < FAR_EVERY) {
            return;
        }
        farScanned = reach;
        farX = fx;
        farZ = fz;
        farAt = now;
        int half = 48;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int a = 0; a < FAR_SIZE; a++) {
            for (int b = 0; b < FAR_SIZE; b++) {
                int k = a * FAR_SIZE + b;
                // Cell (a, b) covers four blocks starting at (fx + a - 48) * 4, so adding 2
                // samples near its middle.
                int x = (fx + a - half) * FAR_CELL + 2;
                int z = (fz + b - half) * FAR_CELL + 2;
                double ca = (a - half) * FAR_CELL;
                double cb = (b - half) * FAR_CELL;
                // Cells beyond reach + 4 blocks from the camera cell are marked closed; with a
                // reach of 128 that is a circle of 132 blocks.
                if (ca * ca + cb * cb > (double) (reach + 4) * (reach + 4)) {
                    FAR_OPEN[k] = false;
                } else {
                    if (moved) {
                        // A cell counts as open only if its middle block and its first and last
                        // blocks on the diagonal are all open sea, which keeps mixed shore cells
                        // out.
                        boolean open = Sea.open(level, x, z) && Sea.open(level, x - 2, z - 2)
                                && Sea.open(level, x + 2 - 1, z + 2 - 1);
                        FAR_OPEN[k] = open;
                        if (!open) {
                            continue;
                        }
                        pos.set(x, level.getSeaLevel() - 1, z);
                        FAR_COLOUR[k] = BiomeColors.getAverageWaterColor(level, pos);
                        Vec3 heading = Sea.heading(level, x, z);
                        FAR_HX[k] = (float) heading.x;
                        FAR_HZ[k] = (float) heading.z;
                    }
                    // Closed cells skip the sea-state query; their FAR_STATE is left as it was and
                    // is not read.
                    if (FAR_OPEN[k]) {
                        FAR_STATE[k] = (float) Sea.state(level, x, z, now);
                    }
                }
            }
        }
    }

    /**
     * Works out cover and step height of each far cell for the current tick. Distance is measured
     * from the live camera to cell middles laid out from the last scanned cell.
     */
    private static boolean farSteps(Vec3 cam, double time, List<StormCell.Rogue> rogues,
            List<Whirlpools.Whirlpool> pools) {
        int half = 48;
        boolean any = false;
        for (int a = 0; a < FAR_SIZE; a++) {
            for (int b = 0; b < FAR_SIZE; b++) {
                int k = a * FAR_SIZE + b;
                FAR_STEPS[k] = 0;
                FAR_COVER[k] = 0.0F;
                if (FAR_OPEN[k]) {
                    double x = (farX + a - half) * FAR_CELL + 2.0;
                    double z = (farZ + b - half) * FAR_CELL + 2.0;
                    double dx = x - cam.x;
                    double dz = z - cam.z;
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Cells within 30 blocks belong to the near grid and cells past the configured
                    // reach are dropped. Cells within 4 blocks of a whirlpool's reach are left to
                    // the pool grids.
                    if (!(d < 30.0) && !(d > farReach()) && !inAnyPool(pools, x, z, 4.0)) {
                        double state = FAR_STATE[k];
                        double rogue = 0.0;
                        for (StormCell.Rogue wave : rogues) {
                            double at = wave.at(x, z);
                            if (at > 0.0) {
                                rogue = Math.max(rogue, at * wave.height());
                            }
                        }
                        if (!(state < 0.5) || !(rogue <= 0.0)) {
                            // Blend in past the near grid and out towards the configured reach.
                            float in = (float) Mth.clamp((d - BLEND_FROM) / 6.0, 0.0, 1.0);
                            // in and out multiply. A cell 37 blocks away gets in = 0.5, and with a
                            // reach of 128 a cell at 116 gets out = 0.5; a state below 0.5 gives
                            // no cover unless a rogue wave is present.
                            float out = (float) Mth.clamp((farReach() - d) / 24.0, 0.0, 1.0);
                            float sea = rogue > 0.0 ? 1.0F : (float) Mth.clamp((state - 0.5) * 2.0, 0.0, 1.0);
                            FAR_COVER[k] = sea * in * out;
                            if (!(FAR_COVER[k] <= 0.0F)) {
                                any = true;
                                double hx = FAR_HX[k];
                                double hz = FAR_HZ[k];
                                double hl = Math.sqrt(hx * hx + hz * hz);
                                int waveSteps = 0;
                                if (state >= 0.5 && hl > 0.0001) {
                                    double crest = Sea.crest(new Vec3(hx / hl, 0.0, hz / hl), state, x, z, time);
                                    // Far waves skip the near grid's fade, calm and ripple terms,
                                    // so their height is just amplitude times crest times 8.
                                    waveSteps = (int) Math.round(Sea.amplitude(state) * crest * 8.0);
                                }
                                // Rogue height in blocks is added as eighths, and the total is
                                // capped at 64 steps.
                                FAR_STEPS[k] = (byte) Math.min(MAX_STEPS, waveSteps + (int) Math.round(rogue * 8.0));
                            }
                        }
                    }
                }
            }
        }
        return any;
    }

    /**
     * Full sky light with no block light, so wave brightness follows the sky rather than nearby
     * lamps.
     */
    private static final int SKY_LIGHT = LightTexture.pack(0, 15);

    /**
     * Draws after translucent blocks so the waves sit over vanilla water. Step heights are
     * computed only on the first frame of each game tick and reused by the remaining frames of
     * that tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Requires the client tick to have scanned this same level; a null or different grid means
        // there is nothing to draw.
        if (level != null && level == gridLevel) {
            Vec3 cam = event.getCamera().getPosition();
            float surface = (float) Sea.surface(level);
            // When the camera is more than 160 blocks above the surface, the waves are skipped.
            if (cam.y > surface + 160.0F) {
                return;
            }
            // Adding the partial tick lets the funnels animate between ticks, while step heights
            // use the whole tick.
            double time = level.getGameTime() + (double) event.getPartialTick().getGameTimeDeltaPartialTick(false);
            Matrix4f matrix = event.getPoseStack().last().pose();
            // Below the surface only the whirlpool funnels are drawn.
            if (cam.y < surface - 0.3) {
                // Under water only pools within 64 blocks are considered, and their funnels are
                // flushed at once into the wave layer.
                List<Whirlpools.Whirlpool> below = Whirlpools.near(level, cam.x, cam.z, FUNNEL_SEEN, time);
                if (below.isEmpty()) {
                    return;
                }
                TextureAtlasSprite water = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(WATER);
                MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
                VertexConsumer out = buffers.getBuffer(WaveLayer.TYPE);
                for (Whirlpools.Whirlpool pool : below) {
                    funnel(out, level, pool, cam, matrix, surface, water, time);
                }
                buffers.endBatch(WaveLayer.TYPE);
                return;
            }
            // The pool list for the surface discs uses the frame time, unlike the tick-time list
            // used for step heights below.
            List<Whirlpools.Whirlpool> pools = Whirlpools.near(level, cam.x, cam.z, seenReach(mc), time);
            long tick = level.getGameTime();
            // Step heights are recomputed once per game tick, not per frame.
            if (tick != stepsTick) {
                stepsTick = tick;
                // ease goes from 0 just after a sea resample to 1 ten ticks later; 4 ticks after a
                // resample it is 0.4.
                double ease = Mth.clamp((tick - seaAt) / 10.0, 0.0, 1.0);
                List<Whirlpools.Whirlpool> tickPools = Whirlpools.near(level, cam.x, cam.z, seenReach(mc), tick);
                List<StormCell.Rogue> rogues = new ArrayList<>();
                // Each storm cell may contribute one rogue wave for this tick.
                for (StormCell cell : Storms.cells(level)) {
                    StormCell.Rogue wave = cell.rogue(tick);
                    if (wave != null) {
                        rogues.add(wave);
                    }
                }
                nearAny = steps(tick, tickPools, rogues, ease);
                // The far ring is used only when far waves are enabled, the wind is active and
                // farScan has run at least once.
                farAny = MistConfig.farWaves() && Wind.active(level) && farX != Integer.MIN_VALUE
                        && farSteps(cam, tick, rogues, tickPools);
                poolsAny = farPoolSteps(level, tickPools, tick);
                // The shader check runs on the first computed tick and then whenever the tick is a
                // multiple of 40.
                if (tick % 40L == 0L || shaderCheck < 0L) {
                    shaderCheck = tick;
                    shaders = shaderPackInUse();
                }
            }
            float glow = GlowTide.strength(level, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            // There is nothing to draw when no layer has content, no whirlpool is in sight and the
            // glow tide is off.
            if (!nearAny && !farAny && !poolsAny && pools.isEmpty() && glow <= 0.0F) {
                return;
            }
            TextureAtlasSprite water = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(WATER);
            // Mesh sprites are only fetched when floating blocks are present; a null mesh also
            // turns off mesh sides in waves.
            mesh = anyAlgae ? mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(MESH) : null;
            if (mesh != null) {
                // Kind 0 has no sprite, so filling starts at 1.
                for (int kind = 1; kind < MESHES.length; kind++) {
                    MESH_SPRITES[kind] = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(MESHES[kind]);
                }
            }
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            // Near waves, far waves, far pools, whirlpool discs and glow all go into one
            // wave-layer buffer, which is flushed once below.
            VertexConsumer out = buffers.getBuffer(WaveLayer.TYPE);
            if (nearAny) {
                waves(out, cam, matrix, surface, water);
            }
            if (farAny) {
                farWaves(out, cam, matrix, surface, water);
            }
            if (poolsAny) {
                farPools(out, cam, matrix, surface, water);
            }
            for (Whirlpools.Whirlpool pool : pools) {
                whirlpool(out, level, pool, cam, matrix, surface, water);
            }
            if (glow > 0.0F) {
                glow(out, cam, matrix, surface, time, glow, water);
            }
            // The wave layer is flushed before the lifted blocks, which use the vanilla
            // translucent layer from the same buffer source.
            buffers.endBatch(WaveLayer.TYPE);
            // Lifted blocks are drawn only when near columns are raised, a far pool is lifted, or
            // a whirlpool is swallowing blocks.
            if (anyAlgae && (nearAny || poolsAny || SWALLOWED.length > 0)) {
                liftAlgae(level, buffers, event.getPoseStack(), cam, surface);
            }
            return;
        }
    }

    /**
     * Tick the cached step arrays belong to; the minimum value forces a computation on the first
     * frame.
     */
    private static long stepsTick = Long.MIN_VALUE;
    /**
     * These flags are cached with the step arrays and say which layers have anything to draw.
     */
    private static boolean nearAny;
    private static boolean farAny;
    private static boolean poolsAny;
    /**
     * While a shader pack is active, flat tiles with no steps and no foam are skipped and only
     * raised or foaming columns are drawn.
     */
    private static boolean shaders;
    /**
     * Tick of the last shader check; -1 forces a check on the first computed tick.
     */
    private static long shaderCheck = -1L;
    private static final float SEE_THROUGH = 0.7F;

    /** Asks Iris, if it is installed, whether a shader pack is active. */
    private static boolean shaderPackInUse() {
        try {
            // Reflection avoids a compile-time dependency. A missing class or any other failure
            // falls through to the catch and reads as no shader pack.
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            return Boolean.TRUE.equals(api.getMethod("isShaderPackInUse").invoke(instance));
        } catch (Throwable notThere) {
            return false;
        }
    }

    /**
     * Draws each covered near column as a top quad at its step height, plus walls towards lower
     * neighbours, reading the arrays that steps filled this tick.
     */
    private static void waves(VertexConsumer out, Vec3 cam, Matrix4f matrix, float surface, TextureAtlasSprite water) {
        int x0 = gridX - RADIUS;
        int z0 = gridZ - RADIUS;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                int k = i * SIZE + j;
                int steps = STEPS[k];
                float cover = COVER[k];
                // Zero-cover columns are skipped, as are flat foamless ones while a shader pack is
                // active.
                if (!(cover <= 0.0F) && (!shaders || steps != 0 || FOAM[k])) {
                    int colour = COLOUR[k];
                    // Whirlpool shade dims the colour by up to 75%: shade 1 leaves a quarter of
                    // the brightness.
                    float dim = 1.0F - 0.75F * SHADE[k];
                    // Each channel is lightened 22% of the way to white, so a channel of 63 (about
                    // 0.247) becomes about 0.413.
                    float r = Mth.lerp(0.22F, (colour >> 16 & 0xff) / 255.0F, 1.0F) * dim;
                    float g = Mth.lerp(0.22F, (colour >> 8 & 0xff) / 255.0F, 1.0F) * dim;
                    float b = Mth.lerp(0.22F, (colour & 0xff) / 255.0F, 1.0F) * dim;
                    // Foam pulls the top colour 75% of the way towards near-white.
                    float foam = FOAM[k] ? 0.75F : 0.0F;
                    float x = (float) (x0 + i - cam.x);
                    float z = (float) (z0 + j - cam.z);
                    // A column with 12 steps sits 1.5 blocks above the surface; a flat one sits
                    // 0.01 above it.
                    float top = (float) (surface + (steps > 0 ? steps / 8.0F : 0.01F) - cam.y);
                    // Top alpha is 0.85 for foam, otherwise 0.55 rising to 0.95 at full shade. It
                    // is passed through denser and then scaled by cover.
                    float ta = denser(FOAM[k] ? 0.85F : 0.55F + 0.4F * SHADE[k]) * cover;
                    quadTop(out, matrix, x, top, z, 1.0F, Mth.lerp(foam, r, 0.95F), Mth.lerp(foam, g, 0.97F),
                            Mth.lerp(foam, b, 1.0F), ta, water);
                    // A wall is built on each side whose neighbour is lower. A neighbour outside
                    // the grid counts as height 0, and a neighbour inside the grid that is not
                    // open sea gets no wall.
                    for (int[] d : SIDES) {
                        int a = i + d[0];
                        int c = j + d[1];
                        boolean inside = a >= 0 && c >= 0 && a < SIZE && c < SIZE;
                        int below = inside ? STEPS[a * SIZE + c] : 0;
                        if (below < steps && (!inside || OPEN[a * SIZE + c])) {
                            // Walls facing along x are shaded 0.85 and those along z 0.95, so
                            // adjacent sides read apart.
                            float shade = d[0] != 0 ? 0.85F : 0.95F;
                            sides(out, matrix, cam, surface, x, z, 1.0F, below, steps, d[0], d[1], r * shade, g * shade,
                                    b * shade, denser(0.6F) * Math.min(1.0F, cover * 1.5F), water);
                            // Where the column or a neighbour holds a sea track, that kind's
                            // sprite is laid over the wall as well.
                            int kind = mesh != null ? meshKind(i, j) : 0;
                            if (kind > 0) {
                                meshSide(out, matrix, cam, surface, x, z, below, steps, d[0], d[1], MESH_SPRITES[kind],
                                        MESH_LIGHTS[kind]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same layout as waves but per far cell: a 4-block top quad at the cell's height and walls
     * towards lower neighbour cells.
     */
    private static void farWaves(VertexConsumer out, Vec3 cam, Matrix4f matrix, float surface, TextureAtlasSprite water) {
        int half = 48;
        for (int a = 0; a < FAR_SIZE; a++) {
            for (int b = 0; b < FAR_SIZE; b++) {
                int k = a * FAR_SIZE + b;
                float cover = FAR_COVER[k];
                int steps = FAR_STEPS[k];
                if (!(cover <= 0.0F) && (!shaders || steps != 0)) {
                    int colour = FAR_COLOUR[k];
                    float r = Mth.lerp(0.22F, (colour >> 16 & 0xff) / 255.0F, 1.0F);
                    float g = Mth.lerp(0.22F, (colour >> 8 & 0xff) / 255.0F, 1.0F);
                    float bl = Mth.lerp(0.22F, (colour & 0xff) / 255.0F, 1.0F);
                    // The quad starts at the cell's corner, not at the sampled middle, and spans
                    // FAR_CELL blocks.
                    float x = (float) ((farX + a - half) * FAR_CELL - cam.x);
                    float z = (float) ((farZ + b - half) * FAR_CELL - cam.z);
                    float top = (float) (surface + (steps > 0 ? steps / 8.0F : 0.01F) - cam.y);
                    quadTop(out, matrix, x, top, z, FAR_CELL, r, g, bl, denser(0.55F) * cover, water);
                    for (int[] d : SIDES) {
                        int na = a + d[0];
                        int nb = b + d[1];
                        boolean inside = na >= 0 && nb >= 0 && na < FAR_SIZE && nb < FAR_SIZE;
                        // A neighbour with no cover counts as flat even if it holds steps, so
                        // walls rise from the surface there.
                        int below = inside && FAR_COVER[na * FAR_SIZE + nb] > 0.0F ? FAR_STEPS[na * FAR_SIZE + nb] : 0;
                        if (below < steps && (!inside || FAR_OPEN[na * FAR_SIZE + nb])) {
                            float shade = d[0] != 0 ? 0.85F : 0.95F;
                            sides(out, matrix, cam, surface, x, z, FAR_CELL, below, steps, d[0], d[1], r * shade, g * shade,
                                    bl * shade, denser(0.6F) * cover, water);
                        }
                    }
                }
            }
        }
    }

    /** Translucent block-format layer the waves are batched into. */
    private static final class WaveLayer extends RenderType {
        /**
         * Built from vanilla states: block vertex format, quads, a 1048576-byte buffer, lightmap,
         * the translucent shader, the mipped block atlas, translucent blending and the translucent
         * target. Subclassing RenderType gives access to those protected state constants.
         */
        static final RenderType TYPE = create("berksheep_waves", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
                1048576, false, false,
                RenderType.CompositeState.builder().setLightmapState(WaveLayer.LIGHTMAP)
                .setShaderState(WaveLayer.RENDERTYPE_TRANSLUCENT_SHADER).setTextureState(WaveLayer.BLOCK_SHEET_MIPPED)
                .setTransparencyState(WaveLayer.TRANSLUCENT_TRANSPARENCY).setOutputState(WaveLayer.TRANSLUCENT_TARGET)
                .createCompositeState(true));

        private WaveLayer(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }

    /** Scales transparency by the configured see-through amount. */
    private static float denser(float alpha) {
        return 1.0F - (1.0F - alpha) * MistConfig.waveSeeThrough();
    }

    /**
     * Neighbour offsets as {dx, dz}: +x, -x, +z, -z. The wall code picks its corners from these
     * values.
     */
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Mesh sprite for this frame; null when no floating blocks are near.
     */
    @Nullable
    private static TextureAtlasSprite mesh;

    /**
     * Upward-facing square from (x, z) to (x + size, z + size) at height y, with the whole water
     * sprite stretched over it regardless of size.
     */
    private static void quadTop(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float size, float r,
            float g, float b, float a, TextureAtlasSprite water) {
        float u0 = water.getU0();
        float u1 = water.getU1();
        float v0 = water.getV0();
        float v1 = water.getV1();
        vertex(out, matrix, x, y, z, r, g, b, a, u0, v0, 0.0F, 1.0F, 0.0F);
        vertex(out, matrix, x, y, z + size, r, g, b, a, u0, v1, 0.0F, 1.0F, 0.0F);
        vertex(out, matrix, x + size, y, z + size, r, g, b, a, u1, v1, 0.0F, 1.0F, 0.0F);
        vertex(out, matrix, x + size, y, z, r, g, b, a, u1, v0, 0.0F, 1.0F, 0.0F);
    }

    /** Draws the side wall from {@code below} up to {@code steps}, one quad per full block of height. */
    private static void sides(VertexConsumer out, Matrix4f matrix, Vec3 cam, float surface, float x, float z,
            float size, int below, int steps, int di, int dj, float r, float g, float b, float a,
            TextureAtlasSprite water) {
        // Walls of any width reuse the full sprite horizontally.
        float u0 = water.getU0();
        float u1 = water.getU1();
        float v0 = water.getV0();
        float v1 = water.getV1();
        float ax;
        float az;
        float bx;
        float bz;
        // The two bottom corners are chosen per direction so the edge lies on the side facing the
        // neighbour and the quad winds outward along the normal (di, 0, dj).
        if (di == 1) {
            ax = x + size;
            az = z + size;
            bx = x + size;
            bz = z;
        } else if (di == -1) {
            ax = x;
            az = z;
            bx = x;
            bz = z + size;
        } else if (dj == 1) {
            ax = x;
            az = z + size;
            bx = x + size;
            bz = z + size;
        } else {
            ax = x + size;
            az = z;
            bx = x;
            bz = z;
        }
        // Tall walls are split into chunks of at most 8 steps; a wall from 2 to 20 steps becomes
        // 2..10, 10..18 and 18..20.
        for (int from = below; from < steps; from += 8) {
            int to = Math.min(steps, from + 8);
            float lo = (float) (surface + from / 8.0F - cam.y);
            float hi = (float) (surface + to / 8.0F - cam.y);
            // The sprite's V range is cut to the chunk's height so texels keep their size; a
            // 2-step chunk uses a quarter of the sprite.
            float vh = v0 + (v1 - v0) * (to - from) / 8.0F;
            vertex(out, matrix, ax, lo, az, r, g, b, a, u0, vh, di, 0.0F, dj);
            vertex(out, matrix, bx, lo, bz, r, g, b, a, u1, vh, di, 0.0F, dj);
            vertex(out, matrix, bx, hi, bz, r, g, b, a, u1, v0, di, 0.0F, dj);
            vertex(out, matrix, ax, hi, az, r, g, b, a, u0, v0, di, 0.0F, dj);
        }
    }

    /**
     * Fetched only when floating blocks are near; a non-null result turns mesh sides on for the
     * frame.
     */
    private static final ResourceLocation MESH = ResourceLocation.fromNamespaceAndPath("berksheepmod",
            "block/track_sea");
    private static final int MESH_LIGHT = LightTexture.pack(15, 15);
    /**
     * Indexed by sea-track kind. Index 0 is unused because kind 0 means no track.
     */
    private static final ResourceLocation[] MESHES = {null,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/track_sea"),
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/frozen_track_sea"),
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/ash_track_sea")};
    /**
     * Filled each frame from MESHES while mesh sides are on.
     */
    private static final TextureAtlasSprite[] MESH_SPRITES = new TextureAtlasSprite[4];
    /**
     * Light per kind, packed as block and sky light: plain tracks get full block light, frozen
     * ones 5 and ash ones none, all with full sky light.
     */
    private static final int[] MESH_LIGHTS = {0, LightTexture.pack(15, 15), LightTexture.pack(5, 15),
            LightTexture.pack(0, 15)};

    /** The sea-track kind on this column or, failing that, on a neighbouring one. */
    private static int meshKind(int i, int j) {
        // The column's own kind wins.
        if (SHEET_KIND[i * SIZE + j] != 0) {
            return SHEET_KIND[i * SIZE + j];
        }
        // Otherwise the first neighbour found in x-then-z order decides. The window is clamped to
        // indices 0..80, so grid edges stay in bounds.
        for (int a = Math.max(0, i - 1); a <= Math.min(80, i + 1); a++) {
            for (int c = Math.max(0, j - 1); c <= Math.min(80, j + 1); c++) {
                if (SHEET_KIND[a * SIZE + c] != 0) {
                    return SHEET_KIND[a * SIZE + c];
                }
            }
        }
        return 0;
    }

    /**
     * True when this column or any neighbour in the clamped 3 * 3 window holds a sea track.
     */
    private static boolean meshed(int i, int j) {
        for (int a = Math.max(0, i - 1); a <= Math.min(80, i + 1); a++) {
            for (int c = Math.max(0, j - 1); c <= Math.min(80, j + 1); c++) {
                if (SHEET[a * SIZE + c]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void meshSide(VertexConsumer out, Matrix4f matrix, Vec3 cam, float surface, float x, float z,
            int below, int steps, int di, int dj, TextureAtlasSprite sheet, int light) {
        // Only the patch of the sprite between U 6 and 8 and V 0 and 2, in sixteenths, is sampled.
        float u0 = sheet.getU(6.0F / 16.0F);
        float u1 = sheet.getU(8.0F / 16.0F);
        float v0 = sheet.getV(0.0F / 16.0F);
        float v1 = sheet.getV(2.0F / 16.0F);
        // Pushed slightly outward so the mesh does not z-fight the water side.
        float lift = 0.003F;
        float ax;
        float az;
        float bx;
        float bz;
        // Corners match sides at unit size, shifted outward by lift along the wall's normal.
        if (di == 1) {
            ax = x + 1.0F + lift;
            az = z + 1.0F;
            bx = x + 1.0F + lift;
            bz = z;
        } else if (di == -1) {
            ax = x - lift;
            az = z;
            bx = x - lift;
            bz = z + 1.0F;
        } else if (dj == 1) {
            ax = x;
            az = z + 1.0F + lift;
            bx = x + 1.0F;
            bz = z + 1.0F + lift;
        } else {
            ax = x + 1.0F;
            az = z - lift;
            bx = x;
            bz = z - lift;
        }
        // Chunks of at most 8 steps, with V cut to the chunk height, as in sides.
        for (int from = below; from < steps; from += 8) {
            int to = Math.min(steps, from + 8);
            float lo = (float) (surface + from / 8.0F - cam.y);
            float hi = (float) (surface + to / 8.0F - cam.y);
            float vh = v0 + (v1 - v0) * (to - from) / 8.0F;
            // White vertex colour and the kind's own light keep the sprite's colours, independent
            // of the water tint.
            out.addVertex(matrix, ax, lo, az).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u0, vh).setLight(light)
                    .setNormal(di, 0.0F, dj);
            out.addVertex(matrix, bx, lo, bz).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u1, vh).setLight(light)
                    .setNormal(di, 0.0F, dj);
            out.addVertex(matrix, bx, hi, bz).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u1, v0).setLight(light)
                    .setNormal(di, 0.0F, dj);
            out.addVertex(matrix, ax, hi, az).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u0, v0).setLight(light)
                    .setNormal(di, 0.0F, dj);
        }
    }

    /**
     * Every wave vertex uses SKY_LIGHT, so lighting does not vary from column to column.
     */
    private static void vertex(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float r, float g,
            float b, float a, float u, float v, float nx, float ny, float nz) {
        out.addVertex(matrix, x, y, z).setColor(r, g, b, a).setUv(u, v).setLight(SKY_LIGHT).setNormal(nx, ny, nz);
    }

    /**
     * A fixed seed gives the same glow pattern in every session.
     */
    private static final SimplexNoise DRIFT_NOISE = new SimplexNoise(new LegacyRandomSource(20261016L));
    private static final int GLOW_LIGHT = 15728880;

    /**
     * Slow drift of the glow pattern: a steady 0.008 blocks per tick plus a ±6-block sway. At 1000
     * ticks this is 8 + 6 * sin(1.11), about 13.4.
     */
    private static double driftX(double time) {
        return time * 0.008 + Math.sin(time / 900.0) * 6.0;
    }

    /**
     * Same form as driftX with a slower sway and 0.006 blocks per tick, so the pattern moves
     * diagonally and wanders.
     */
    private static double driftZ(double time) {
        return time * 0.006 + Math.cos(time / 1300.0) * 6.0;
    }

    /** Drifting, noise-shaped patches of glow on the near water, brighter where waves are stirred. */
    private static void glow(VertexConsumer out, Vec3 cam, Matrix4f matrix, float surface, double time, float glow,
            TextureAtlasSprite water) {
        // Loops over the near grid using this tick's STEPS, so the glow rides on the raised tops.
        int x0 = gridX - RADIUS;
        int z0 = gridZ - RADIUS;
        double dx = driftX(time);
        double dz = driftZ(time);
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                int k = i * SIZE + j;
                if (!(FADE[k] <= 0.0F)) {
                    double ri = i - RADIUS;
                    double rj = j - RADIUS;
                    // This rim uses the full grid radius rather than the configured wave distance.
                    float rim = (float) Mth.clamp((RADIUS - Math.sqrt(ri * ri + rj * rj)) / 6.0, 0.0, 1.0);
                    if (!(rim <= 0.0F)) {
                        int steps = STEPS[k];
                        float x = (float) (x0 + i - cam.x);
                        float z = (float) (z0 + j - cam.z);
                        float top = (float) (surface + (steps > 0 ? steps / 8.0F : 0.0F) - cam.y);
                        double px = x0 + i - dx;
                        double pz = z0 + j - dz;
                        // Two noise octaves, a broad one at scale 11 weighted 0.7 and a fine one
                        // at scale 4 weighted 0.3, give patches with ragged edges.
                        double patch = DRIFT_NOISE.getValue(px / 11.0, pz / 11.0) * 0.7
                                + DRIFT_NOISE.getValue(px / 4.0, pz / 4.0) * 0.3;
                        // Stir is 1 on foam, otherwise steps over 12 capped at 1, so a 6-step
                        // column gives 0.5.
                        float stir = FOAM[k] ? 1.0F : Math.min(1.0F, steps / 12.0F);
                        // With patch 0.35 and stir 0.5 the alpha is 0.6 * 0.35 + 0.5 * 0.4 = 0.41,
                        // then scaled by glow strength, fade and rim.
                        float a = (float) Mth.clamp((patch + 0.15) * 1.2, 0.0, 1.0) * 0.35F + stir * 0.4F;
                        a *= glow * FADE[k] * rim;
                        // Tiles fainter than 0.02 are skipped, and alpha is capped at 0.65. The
                        // pale cyan quad sits 0.015 above the wave top.
                        if (a > 0.02F) {
                            glowTop(out, matrix, x, top + 0.015F, z, 0.25F, 0.85F, 1.0F, Math.min(0.65F, a), water);
                        }
                    }
                }
            }
        }
    }

    /** Re-renders floating blocks raised to the wave height of their column. */
    private static void liftAlgae(ClientLevel level, MultiBufferSource.BufferSource buffers, PoseStack pose, Vec3 cam,
            float surface) {
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        RenderType layer = RenderType.translucent();
        VertexConsumer out = buffers.getBuffer(layer);
        RandomSource random = RandomSource.create();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x0 = gridX - RADIUS;
        int z0 = gridZ - RADIUS;
        // rest is how far the rendered surface lies below sea level, and lift = steps / 8 - rest +
        // 0.004. With the surface 0.1 below sea level, a 4-step column is raised 0.404 blocks.
        float rest = level.getSeaLevel() - surface;
        boolean any = false;
        // Configured lift distance in blocks from the grid centre.
        int liftReach = MistConfig.liftedMatDistance();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                int k = i * SIZE + j;
                if (ALGAE[k]) {
                    int li = i - RADIUS;
                    int lj = j - RADIUS;
                    // Outside the lift distance, blocks are still lifted while any whirlpool is
                    // swallowing or when a whirlpool raises their own column.
                    if (li * li + lj * lj <= liftReach * liftReach || SWALLOWED.length != 0 || POOL[k]) {
                        double cx = x0 + i + 0.5;
                        double cz = z0 + j + 0.5;
                        // under marks sea-track columns that the algae spread reports as
                        // swallowed. These are drawn even with no steps, except inside a whirlpool
                        // throat.
                        boolean under = SHEET[k] && AlgaeSpread.swallowed(cx, cz);
                        if ((!under || !inThroat(cx, cz)) && (STEPS[k] > 0 || under)) {
                            float lift = STEPS[k] / 8.0F - rest + 0.004F;
                            if (!(lift <= 0.0F) || under) {
                                // Swallowed columns with a negative lift are drawn at sea level
                                // instead.
                                lift = Math.max(0.0F, lift);
                                pos.set(x0 + i, level.getSeaLevel(), z0 + j);
                                BlockState state = level.getBlockState(pos);
                                // The block is read again, so a change since the last scan does
                                // not draw a block that is gone.
                                if (Sea.floats(state)) {
                                    BakedModel model = blocks.getBlockModel(state);
                                    // The bypass flag and the LEVEL_WITH callback are set only for
                                    // the getModelData call and are always cleared in finally, so
                                    // an exception cannot leave them set for later model queries.
                                    AlgaeSpread.BYPASS.set(true);
                                    int ci = i;
                                    int cj = j;
                                    float own = lift;
                                    // Neighbours count as level with this one when raised to the same height.
                                    AlgaeSpread.LEVEL_WITH.set((dx, dz) -> {
                                        int a = ci + dx;
                                        int c = cj + dz;
                                        if (a >= 0 && c >= 0 && a < SIZE && c < SIZE && OPEN[a * SIZE + c]) {
                                            if (inThroat(x0 + a + 0.5, z0 + c + 0.5)) {
                                                return false;
                                            }
                                            // Heights are compared exactly, so neighbours match
                                            // only when their step counts give the same float;
                                            // neighbours in a throat never match.
                                            return Math.max(0.0F, STEPS[a * SIZE + c] / 8.0F - rest + 0.004F) == own;
                                        }
                                        return false;
                                    });
                                    ModelData data;
                                    try {
                                        data = model.getModelData(level, pos, state, ModelData.EMPTY);
                                    } finally {
                                        AlgaeSpread.BYPASS.set(false);
                                        AlgaeSpread.LEVEL_WITH.remove();
                                    }
                                    // Push and pop keep the per-block translation from leaking
                                    // into the pose used after this method.
                                    pose.pushPose();
                                    pose.translate(pos.getX() - cam.x, pos.getY() + lift - cam.y, pos.getZ() - cam.z);
                                    // The shared tint wrapper is re-pointed for each block with
                                    // its foam and shade before tesselating through it.
                                    TINT.set(out, FOAM[k], SHADE[k]);
                                    blocks.getModelRenderer()
                                            .tesselateBlock(level, model, state, pos, pose, TINT, false, random,
                                            state.getSeed(pos), OverlayTexture.NO_OVERLAY, data, layer);
                                    pose.popPose();
                                    any = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Whirlpool grids outside the near grid get the same treatment, without the distance limit
        // or throat checks, and only where the pool raised the column.
        for (FarPool far : FAR_POOLS) {
            for (int i = 0; i < far.size; i++) {
                for (int j = 0; j < far.size; j++) {
                    int k = i * far.size + j;
                    if (far.drawn[k] && far.steps[k] > 0) {
                        float lift = far.steps[k] / 8.0F - rest + 0.004F;
                        if (!(lift <= 0.0F)) {
                            pos.set(far.x0 + i, level.getSeaLevel(), far.z0 + j);
                            BlockState state = level.getBlockState(pos);
                            if (Sea.floats(state)) {
                                BakedModel model = blocks.getBlockModel(state);
                                AlgaeSpread.BYPASS.set(true);
                                int ci = i;
                                int cj = j;
                                float own = lift;
                                AlgaeSpread.LEVEL_WITH.set((dx, dz) -> {
                                    int a = ci + dx;
                                    int c = cj + dz;
                                    if (a >= 0 && c >= 0 && a < far.size && c < far.size && far.drawn[a * far.size + c]) {
                                        return Math.max(0.0F, far.steps[a * far.size + c] / 8.0F - rest + 0.004F) == own;
                                    }
                                    return false;
                                });
                                ModelData data;
                                try {
                                    data = model.getModelData(level, pos, state, ModelData.EMPTY);
                                } finally {
                                    AlgaeSpread.BYPASS.set(false);
                                    AlgaeSpread.LEVEL_WITH.remove();
                                }
                                pose.pushPose();
                                pose.translate(pos.getX() - cam.x, pos.getY() + lift - cam.y, pos.getZ() - cam.z);
                                TINT.set(out, far.foam[k], far.shade[k]);
                                blocks.getModelRenderer()
                                        .tesselateBlock(level, model, state, pos, pose, TINT, false, random,
                                        state.getSeed(pos), OverlayTexture.NO_OVERLAY, data, layer);
                                pose.popPose();
                                any = true;
                            }
                        }
                    }
                }
            }
        }
        // The translucent layer is flushed only if some block was drawn.
        if (any) {
            buffers.endBatch(layer);
        }
    }

    /**
     * One wrapper is shared by every lifted block, so set must be called before each tesselation.
     */
    private static final Tint TINT = new Tint();

    /** Passes vertices through, brightening them for foam and darkening them in whirlpool shade. */
    private static final class Tint implements VertexConsumer {
        private VertexConsumer to;
        private float bright;
        private float dim;

        /**
         * Foam raises the pull towards white from 0.08 to 0.36, and full shade cuts brightness by
         * 60%.
         */
        void set(VertexConsumer to, boolean foam, float shade) {
            this.to = to;
            bright = 0.08F + (foam ? 0.28F : 0.0F);
            dim = 1.0F - 0.6F * shade;
        }

        /**
         * Moves a channel towards white by bright, then scales it by dim. A channel of 0.5 becomes
         * 0.54 without foam and 0.68 with it, and shade 0.5 turns 0.54 into 0.378.
         */
        private float t(float c) {
            return Math.min(1.0F, (c + (1.0F - c) * bright) * dim);
        }

        /**
         * Same for 0..255 channels, rounded back to an integer.
         */
        private int t(int c) {
            return Math.round(t(c / 255.0F) * 255.0F);
        }

        @Override
        public void addVertex(float x, float y, float z, int colour, float u, float v, int overlay, int light, float nx,
                float ny, float nz) {
            // The packed-colour path keeps the alpha byte and tints only red, green and blue.
            int c = FastColor.ARGB32.color(colour >>> 24, t(colour >> 16 & 0xff), t(colour >> 8 & 0xff),
                    t(colour & 0xff));
            to.addVertex(x, y, z, c, u, v, overlay, light, nx, ny, nz);
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // The remaining methods forward unchanged and return the wrapper, so chained calls
            // keep going through it.
            to.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            to.setColor(t(r), t(g), t(b), a);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            to.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            to.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            to.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            to.setNormal(x, y, z);
            return this;
        }
    }

    /**
     * Unit quad like quadTop, but lit with GLOW_LIGHT and coloured directly.
     */
    private static void glowTop(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float r, float g,
            float b, float a, TextureAtlasSprite water) {
        float u0 = water.getU0();
        float u1 = water.getU1();
        float v0 = water.getV0();
        float v1 = water.getV1();
        out.addVertex(matrix, x, y, z).setColor(r, g, b, a).setUv(u0, v0).setLight(GLOW_LIGHT).setNormal(0.0F, 1.0F, 0.0F);
        out.addVertex(matrix, x, y, z + 1.0F).setColor(r, g, b, a).setUv(u0, v1).setLight(GLOW_LIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
        out.addVertex(matrix, x + 1.0F, y, z + 1.0F).setColor(r, g, b, a).setUv(u1, v1).setLight(GLOW_LIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
        out.addVertex(matrix, x + 1.0F, y, z).setColor(r, g, b, a).setUv(u1, v0).setLight(GLOW_LIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /** Throws spray off foaming crests near the camera. */
    private static void crestSpray(ClientLevel level, Vec3 cam, long now) {
        // Spray is thrown only while the grid belongs to this level and the camera is within 40
        // blocks of the surface height.
        if (gridLevel == level && !(Math.abs(cam.y - Sea.surface(level)) > 40.0)) {
            RandomSource random = level.random;
            int x0 = gridX - RADIUS;
            int z0 = gridZ - RADIUS;
            float surface = (float) Sea.surface(level);
            // Number of random picks per tick, scaled by the particle setting.
            int end = MistConfig.particles(24);
            for (int n = 0; n < end; n++) {
                // Picks fall within 24 columns of the grid centre, indices 16 to 64.
                int i = RADIUS + random.nextInt(49) - 24;
                int j = RADIUS + random.nextInt(49) - 24;
                int k = i * SIZE + j;
                if (FOAM[k]) {
                    double state = stateAt(i, j, 1.0);
                    // The chance is 0.15 at state 1.5 and 0.30 at state 2.5. Below 1.5, foam from
                    // whirlpool arms or rogue waves throws less spray or none.
                    if (!(random.nextFloat() > 0.15F + 0.15F * (float) (state - 1.5))) {
                        double x = x0 + i + random.nextDouble();
                        double z = z0 + j + random.nextDouble();
                        // Spray starts just above the column's raised top.
                        double y = surface + STEPS[k] / 8.0 + 0.05;
                        double hx = HEAD_X[k];
                        double hz = HEAD_Z[k];
                        // Spray is pushed along the raw heading and rises faster in rougher sea.
                        double push = 0.06 + 0.04 * state;
                        level.addParticle(WeatherParticles.SPRAY.get(), x, y, z,
                                hx * push + random.nextGaussian() * 0.02,
                                0.06 + 0.04 * random.nextDouble() + 0.02 * state,
                                hz * push + random.nextGaussian() * 0.02);
                    }
                }
            }
            return;
        }
    }

    /**
     * Last crest value sampled under each boat's bow. Weak keys let boats that are gone be
     * collected.
     */
    private static final Map<Boat, Double> BOW_CREST = new WeakHashMap<>();
    /**
     * RINGS and SPOKES split a whirlpool disc into 14 * 64 quads.
     */
    private static final int RINGS = 14;
    private static final int SPOKES = 64;

    /** Splashes over a boat's bow when a crest rises under it while heading into the waves. */
    private static void bowSplash(ClientLevel level, Vec3 cam, long now) {
        RandomSource random = level.random;
        // Checks boats within 32 blocks across and 24 blocks up or down from the camera.
        for (Boat boat : level.getEntitiesOfClass(Boat.class,
                new AABB(cam.x - 32.0, cam.y - 24.0, cam.z - 32.0, cam.x + 32.0, cam.y + 24.0, cam.z + 32.0))) {
            double state = Sea.state(level, boat.getX(), boat.getZ(), now);
            // In calmer sea the stored crest is dropped, so a later rise starts fresh.
            if (state < 1.5) {
                BOW_CREST.remove(boat);
                continue;
            }
            Vec3 heading = Sea.heading(level, boat.getX(), boat.getZ());
            Vec3 forward = BoatWaves.forward(boat);
            // The crest is read at the boat's position plus its forward vector, at the bow.
            double crest = Sea.crest(heading, state, boat.getX() + forward.x, boat.getZ() + forward.z, now);
            Double last = BOW_CREST.put(boat, crest);
            // Splashes fire on the tick the bow crest crosses above 0.8. The first tick a boat is
            // seen only records a value.
            if (last != null && !(crest <= 0.8) && !(last > 0.8)) {
                // into is largest when the boat points against the wave heading and 0 when it is
                // side-on; below 0.3 there is no splash.
                double into = -(forward.x * heading.x + forward.z * heading.z);
                if (into < 0.3) {
                    continue;
                }
                double bx = boat.getX() + forward.x * 1.1;
                double bz = boat.getZ() + forward.z * 1.1;
                double by = boat.getY() + 0.4;
                // A boat heading straight into state-2 sea gets 6 + 2 * 5 * 1 = 16 particles
                // before the particle setting scales the count.
                int count = MistConfig.particles((int) (6.0 + state * 5.0 * into));
                for (int n = 0; n < count; n++) {
                    level.addParticle(WeatherParticles.SPRAY.get(), bx + random.nextGaussian() * 0.4,
                            by, bz + random.nextGaussian() * 0.4, -forward.x * 0.06 + random.nextGaussian() * 0.04,
                            0.12 + random.nextDouble() * 0.06 * state, -forward.z * 0.06 + random.nextGaussian() * 0.04);
                }
                // The splash is louder in rougher sea: state 2 gives a volume of 0.45.
                level.playLocalSound(bx, by, bz, SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL,
                        0.25F + 0.1F * (float) state, 0.9F + random.nextFloat() * 0.2F, false);
            }
        }
    }

    /** Darkened disc over a whirlpool, built from rings and spokes. */
    private static void whirlpool(VertexConsumer out, ClientLevel level, Whirlpools.Whirlpool pool, Vec3 cam,
            Matrix4f matrix, float surface, TextureAtlasSprite water) {
        // The disc takes the biome colour at the pool centre and extends 15% past the radius.
        BlockPos at = BlockPos.containing(pool.x(), level.getSeaLevel() - 1, pool.z());
        int colour = BiomeColors.getAverageWaterColor(level, at);
        float wr = (colour >> 16 & 0xff) / 255.0F;
        float wg = (colour >> 8 & 0xff) / 255.0F;
        float wb = (colour & 0xff) / 255.0F;
        float radius = pool.radius() * 1.15F;
        float y = (float) (surface + 0.02 - cam.y);
        // Every vertex uses the sprite's centre texel, so the disc shows flat colour rather than
        // the water pattern.
        float u = (water.getU0() + water.getU1()) / 2.0F;
        float v = (water.getV0() + water.getV1()) / 2.0F;
        for (int ring = 0; ring < RINGS; ring++) {
            // Ring radii grow evenly from the centre. Each quad's corners go inner-start,
            // inner-end, outer-end, outer-start.
            float r0 = radius * ring / RINGS;
            float r1 = radius * (ring + 1) / RINGS;
            for (int s = 0; s < SPOKES; s++) {
                double a0 = 6.283185307179586 * s / SPOKES;
                double a1 = 6.283185307179586 * (s + 1) / SPOKES;
                pool(out, matrix, cam, pool, r0, a0, y, radius, wr, wg, wb, u, v);
                pool(out, matrix, cam, pool, r0, a1, y, radius, wr, wg, wb, u, v);
                pool(out, matrix, cam, pool, r1, a1, y, radius, wr, wg, wb, u, v);
                pool(out, matrix, cam, pool, r1, a0, y, radius, wr, wg, wb, u, v);
            }
        }
    }

    private static void pool(VertexConsumer out, Matrix4f matrix, Vec3 cam, Whirlpools.Whirlpool pool, float r,
            double angle, float y, float radius, float wr, float wg, float wb, float u, float v) {
        // outward runs from 0 at the centre to 1 at the disc's edge. deep = (1 - outward)^1.6
        // makes the centre darkest, at 15% of its outer tint.
        float outward = r / radius;
        float deep = (float) Math.pow(1.0F - outward, 1.6);
        float dark = 1.0F - 0.85F * deep;
        float red = wr * 0.6F * dark;
        float green = wg * 0.6F * dark;
        float blue = wb * 0.65F * dark;
        // Alpha is full up to 25% of the disc radius and fades to nothing at 45%, so outward 0.35
        // gives half; the whole is scaled by strength.
        float alpha = pool.strength() * Mth.clamp((0.45F - outward) / 0.2F, 0.0F, 1.0F) * denser(0.5F + 0.5F * deep);
        float x = (float) (pool.x() + Math.cos(angle) * r - cam.x);
        float z = (float) (pool.z() + Math.sin(angle) * r - cam.z);
        vertex(out, matrix, x, y, z, red, green, blue, Math.min(1.0F, alpha), u, v, 0.0F, 1.0F, 0.0F);
    }

    private static int seenReach(Minecraft mc) {
        // Render distance in blocks, capped at 256; 12 chunks give 192.
        return Math.min(256, mc.options.getEffectiveRenderDistance() * 16);
    }

    private static double reachOf(Whirlpools.Whirlpool pool) {
        // Area a whirlpool affects, 1.5 times its radius. It sizes pool grids, far-ring exclusion
        // and swallowing.
        return pool.radius() * 1.5;
    }

    private static boolean inAnyPool(List<Whirlpools.Whirlpool> pools, double x, double z, double margin) {
        for (Whirlpools.Whirlpool pool : pools) {
            // True if the point is within a pool's reach plus the margin.
            if (pool.distance(x, z) < reachOf(pool) + margin) {
                return true;
            }
        }
        return false;
    }

    /** Step height of a block in the near grid, or -1 when it lies outside. */
    private static int nearSteps(int x, int z) {
        // Converts world block coordinates to indices from the grid's corner; -1 is also returned
        // when there is no grid.
        int i = x - (gridX - RADIUS);
        int j = z - (gridZ - RADIUS);
        if (gridLevel != null && i >= 0 && j >= 0 && i < SIZE && j < SIZE) {
            return STEPS[i * SIZE + j];
        }
        return -1;
    }

    /** Own grid for a whirlpool that reaches beyond the near grid. */
    private static final class FarPool {
        /**
         * px, pz and radius identify the pool the grid was built for, and same compares against
         * them.
         */
        final double px;
        final double pz;
        final float radius;
        final int x0;
        final int z0;
        final int size;
        final boolean[] open;
        final boolean[] drawn;
        final boolean[] foam;
        final byte[] steps;
        final float[] shade;
        /**
         * colour, the open flags and scanned are refreshed every 100 ticks; drawn, steps, shade
         * and foam are refreshed every tick.
         */
        int colour;
        long scanned = Long.MIN_VALUE;
        /**
         * Latest whirlpool instance matching this grid, replaced each tick so shape uses the
         * pool's current state.
         */
        Whirlpools.Whirlpool pool;

        FarPool(Whirlpools.Whirlpool pool) {
            this.pool = pool;
            px = pool.x();
            pz = pool.z();
            radius = pool.radius();
            // The grid covers the pool's reach plus one block on each side. Radius 6 gives wall
            // 10, a 21 * 21 grid starting 10 blocks before the centre block on each axis.
            int wall = (int) Math.ceil(WaveRenderer.reachOf(pool)) + 1;
            x0 = Mth.floor(px) - wall;
            z0 = Mth.floor(pz) - wall;
            size = wall * 2 + 1;
            open = new boolean[size * size];
            drawn = new boolean[size * size];
            foam = new boolean[size * size];
            steps = new byte[size * size];
            shade = new float[size * size];
        }

        boolean same(Whirlpools.Whirlpool other) {
            // A pool that moves by 0.01 or more, or changes radius, counts as new and gets a fresh
            // grid.
            return Math.abs(other.x() - px) < 0.01 && Math.abs(other.z() - pz) < 0.01 && other.radius() == radius;
        }
    }

    /**
     * Grids for pools drawn outside the near grid, rebuilt from the current pool list every tick.
     */
    private static final List<FarPool> FAR_POOLS = new ArrayList<>();

    private static boolean farPoolSteps(ClientLevel level, List<Whirlpools.Whirlpool> pools, long tick) {
        // Builds the next list, reusing a grid whose pool matches and creating one otherwise.
        // Grids for pools no longer near are dropped when the list is replaced.
        List<FarPool> kept = new ArrayList<>();
        for (Whirlpools.Whirlpool pool : pools) {
            double wall = reachOf(pool) + 1.0;
            // Pools wholly inside the near grid are already drawn there.
            if (gridLevel == level && Math.abs(pool.x() - gridX) + wall <= RADIUS
                    && Math.abs(pool.z() - gridZ) + wall <= RADIUS) {
                // A pool 20 blocks from the centre with radius 8 has wall 13, and 20 + 13 = 33 is
                // within 40, so it is skipped.
                continue;
            }
            FarPool far = null;
            for (FarPool old : FAR_POOLS) {
                if (old.same(pool)) {
                    far = old;
                    break;
                }
            }
            if (far == null) {
                far = new FarPool(pool);
            }
            far.pool = pool;
            kept.add(far);
        }
        FAR_POOLS.clear();
        FAR_POOLS.addAll(kept);
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (FarPool far : FAR_POOLS) {
            // Open flags and colour are rescanned when more than 100 ticks separate this tick from
            // the last scan.
            if (Math.abs(tick - far.scanned) > 100L) {
                far.scanned = tick;
                for (int i = 0; i < far.size; i++) {
                    for (int j = 0; j < far.size; j++) {
                        far.open[i * far.size + j] = Sea.open(level, far.x0 + i, far.z0 + j);
                    }
                }
                far.colour = BiomeColors.getAverageWaterColor(level,
                        pos.set(Mth.floor(far.px), level.getSeaLevel() - 1, Mth.floor(far.pz)));
            }
            for (int i = 0; i < far.size; i++) {
                for (int j = 0; j < far.size; j++) {
                    int k = i * far.size + j;
                    // drawn and steps are reset each tick; shade and foam are only read where
                    // drawn is set.
                    far.drawn[k] = false;
                    far.steps[k] = 0;
                    if (far.open[k]) {
                        int x = far.x0 + i;
                        int z = far.z0 + j;
                        // Columns inside the near grid are left to it, so nothing is drawn twice.
                        if (gridLevel != level || nearSteps(x, z) < 0) {
                            double[] shape = Whirlpools.shape(far.pool, x + 0.5, z + 0.5, tick);
                            if (shape != null) {
                                far.drawn[k] = true;
                                // Lift in blocks becomes steps, 8 per block, capped at 64.
                                far.steps[k] = (byte) Math.min(MAX_STEPS, (int) Math.round(shape[0] * 8.0));
                                far.shade[k] = (float) shape[1];
                                far.foam[k] = shape[2] > 0.0;
                                any = true;
                            }
                        }
                    }
                }
            }
        }
        return any;
    }

    /**
     * Draws each pool grid like the near waves, without cover or rim, using one colour for the
     * whole pool.
     */
    private static void farPools(VertexConsumer out, Vec3 cam, Matrix4f matrix, float surface, TextureAtlasSprite water) {
        for (FarPool far : FAR_POOLS) {
            int colour = far.colour;
            for (int i = 0; i < far.size; i++) {
                for (int j = 0; j < far.size; j++) {
                    int k = i * far.size + j;
                    if (far.drawn[k]) {
                        int steps = far.steps[k];
                        boolean foamy = far.foam[k];
                        // While a shader pack is active, flat foamless columns are skipped.
                        if (!shaders || steps != 0 || foamy) {
                            float dim = 1.0F - 0.75F * far.shade[k];
                            float r = Mth.lerp(0.22F, (colour >> 16 & 0xff) / 255.0F, 1.0F) * dim;
                            float g = Mth.lerp(0.22F, (colour >> 8 & 0xff) / 255.0F, 1.0F) * dim;
                            float b = Mth.lerp(0.22F, (colour & 0xff) / 255.0F, 1.0F) * dim;
                            float foam = foamy ? 0.75F : 0.0F;
                            int wx = far.x0 + i;
                            int wz = far.z0 + j;
                            float x = (float) (wx - cam.x);
                            float z = (float) (wz - cam.z);
                            float top = (float) (surface + (steps > 0 ? steps / 8.0F : 0.01F) - cam.y);
                            // Alpha has no cover factor, so pool tops keep the full base alpha
                            // after denser.
                            float ta = denser(foamy ? 0.85F : 0.55F + 0.4F * far.shade[k]);
                            quadTop(out, matrix, x, top, z, 1.0F, Mth.lerp(foam, r, 0.95F), Mth.lerp(foam, g, 0.97F),
                                    Mth.lerp(foam, b, 1.0F), ta, water);
                            for (int[] d : SIDES) {
                                int a = i + d[0];
                                int c = j + d[1];
                                boolean inside = a >= 0 && c >= 0 && a < far.size && c < far.size;
                                int below;
                                // A drawn neighbour supplies its own height. An undrawn open
                                // neighbour inside the grid, or any neighbour beyond it, takes its
                                // height from the near grid, or 0 outside that; a closed neighbour
                                // inside the grid gets no wall.
                                if (inside && far.drawn[a * far.size + c]) {
                                    below = far.steps[a * far.size + c];
                                } else {
                                    if (inside && !far.open[a * far.size + c]) {
                                        continue;
                                    }
                                    below = Math.max(0, nearSteps(wx + d[0], wz + d[1]));
                                }
                                if (below < steps) {
                                    float shade = d[0] != 0 ? 0.85F : 0.95F;
                                    sides(out, matrix, cam, surface, x, z, 1.0F, below, steps, d[0], d[1], r * shade,
                                            g * shade, b * shade, denser(0.6F), water);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Whirlpools currently handed to the algae spread, each as {x, z, reach, radius}; the set
     * starts empty.
     */
    private static double[][] SWALLOWED = new double[0][];
    /**
     * Level the SWALLOWED set belongs to. A change of level replaces the set without re-marking
     * the old level's sections.
     */
    @Nullable
    private static ClientLevel swallowLevel;
    /**
     * Horizontal range in blocks for finding whirlpools whose funnels are drawn from under water.
     */
    private static final int FUNNEL_SEEN = 64;

    /**
     * Tells the algae spread which whirlpools sit well inside the near grid, as
     * {x, z, reach, radius}, and marks the affected sections for a rebuild when that set changes.
     */
    private static void swallow(Minecraft mc, ClientLevel level, List<Whirlpools.Whirlpool> pools) {
        List<double[]> now = new ArrayList<>();
        for (Whirlpools.Whirlpool pool : pools) {
            double reach = reachOf(pool);
            // Only pools whose reach ends within 35 blocks of the grid centre on both axes count,
            // which keeps them inside the 40-block grid with room to spare.
            if (!(Math.abs(pool.x() - gridX) + reach > 35.0) && !(Math.abs(pool.z() - gridZ) + reach > 35.0)) {
                // Centres are rounded to quarter blocks so tiny drift does not look like a change:
                // 10.13 becomes round(40.52) / 4 = 10.25.
                now.add(new double[]{Math.round(pool.x() * 4.0) / 4.0, Math.round(pool.z() * 4.0) / 4.0, reach,
                        pool.radius()});
            }
        }
        double[][] next = now.toArray(new double[0][]);
        // An identical set on the same level needs no rebuild; order counts in the comparison.
        if (level == swallowLevel && Arrays.deepEquals(next, SWALLOWED)) {
            return;
        }
        if (level == swallowLevel) {
            // Sections under the old set are rebuilt too, so blocks that are no longer swallowed
            // reappear.
            dirty(mc, level, SWALLOWED);
        }
        SWALLOWED = next;
        swallowLevel = level;
        AlgaeSpread.setWhirlpools(next);
        // The new set's sections are marked next, so the algae spread applies it.
        dirty(mc, level, next);
    }

    private static void dirty(Minecraft mc, ClientLevel level, double[][] pools) {
        if (level == null) {
            return;
        }
        // Only the 16-block section layer containing sea level is marked; sea level 63 gives layer
        // 3.
        int sy = level.getSeaLevel() >> 4;
        for (double[] w : pools) {
            // The box spans the reach plus one block each way. A pool at x = 100 with reach 9
            // covers blocks 90 to 110, which are sections 5 and 6.
            int x0 = Mth.floor(w[0] - w[2] - 1.0) >> 4;
            int x1 = Mth.floor(w[0] + w[2] + 1.0) >> 4;
            int z0 = Mth.floor(w[1] - w[2] - 1.0) >> 4;
            int z1 = Mth.floor(w[1] + w[2] + 1.0) >> 4;
            for (int sx = x0; sx <= x1; sx++) {
                for (int sz = z0; sz <= z1; sz++) {
                    mc.levelRenderer.setSectionDirty(sx, sy, sz);
                }
            }
        }
    }

    /** Whether a point lies in the inner part of a swallowing whirlpool. */
    private static boolean inThroat(double x, double z) {
        for (double[] w : SWALLOWED) {
            double dx = x - w[0];
            double dz = z - w[1];
            // The throat is the disc within 0.55 of a radius; radius 10 gives 5.5 blocks.
            if (dx * dx + dz * dz < w[3] * 0.55 * (w[3] * 0.55)) {
                return true;
            }
        }
        return false;
    }

    /** Blocky funnel walls and floors seen from under the surface, narrowing with depth. */
    private static void funnel(VertexConsumer out, ClientLevel level, Whirlpools.Whirlpool pool, Vec3 cam,
            Matrix4f matrix, float surface, TextureAtlasSprite water, double time) {
        // Depth rounds to the number of one-block layers; fewer than two draws nothing.
        float depth = funnelDepth(level, pool, surface);
        int layers = Math.round(depth);
        if (layers < 2) {
            return;
        }
        BlockPos at = BlockPos.containing(pool.x(), level.getSeaLevel() - 1, pool.z());
        int colour = BiomeColors.getAverageWaterColor(level, at);
        float wr = (colour >> 16 & 0xff) / 255.0F;
        float wg = (colour >> 8 & 0xff) / 255.0F;
        float wb = (colour & 0xff) / 255.0F;
        // turn grows with time and strength and rotates the pale streaks round the funnel.
        double turn = time * 0.09 * pool.strength();
        int top = level.getSeaLevel() - 1;
        // Blocks within the top radius plus one of the centre block are checked on every layer.
        int reach = (int) Math.ceil(funnelRadius(pool, 0.0F)) + 1;
        int px = Mth.floor(pool.x());
        int pz = Mth.floor(pool.z());
        // Each layer uses the radius at its middle depth. The extra -1 after the last layer stands
        // for no layer below, so the bottom layer always gets a floor.
        float[] radii = new float[layers + 1];
        for (int k = 0; k < layers; k++) {
            radii[k] = funnelRadius(pool, (k + 0.5F) / layers);
        }
        radii[layers] = -1.0F;
        for (int k = 0; k < layers; k++) {
            float t = (k + 0.5F) / layers;
            // Layer k spans one block down from top - k + 1, clipped to 0.05 below the surface so
            // the top layer does not poke through.
            float hi = Math.min(top - k + 1, surface - 0.05F);
            float lo = top - k;
            float yHi = (float) (hi - cam.y);
            float yLo = (float) (lo - cam.y);
            // ends fades the top and bottom layers: at t = 0.9 it is 0.4, and at t = 0.05 it is
            // 0.75.
            float ends = Math.min(1.0F, (1.0F - t) * 4.0F) * Math.min(1.0F, 0.35F + t * 8.0F);
            for (int bx = px - reach; bx <= px + reach; bx++) {
                for (int bz = pz - reach; bz <= pz + reach; bz++) {
                    if (inFunnel(pool, bx, bz, radii[k])) {
                        double angle = Math.atan2(bz + 0.5 - pool.z(), bx + 0.5 - pool.x());
                        // Four bands per turn, with spin setting the direction. t shifts the phase
                        // by depth, so the bands twist.
                        double streak = 0.5 + 0.5 * Math.sin(4.0 * (angle - pool.spin() * (turn + t * 2.6)));
                        // The streak is cut into four levels, 0, 1/3, 2/3 and 1, for a blocky
                        // look.
                        float q = Math.min(3, (int) (streak * 4.0)) / 3.0F;
                        float pale = q * q * 0.65F;
                        float r = Mth.lerp(pale, wr * 0.7F, 0.86F);
                        float g = Mth.lerp(pale, wg * 0.7F, 0.93F);
                        float b = Mth.lerp(pale, wb * 0.75F, 0.96F);
                        // Paler streaks are more opaque, and alpha scales with strength.
                        float alpha = pool.strength() * denser(0.25F + 0.45F * q) * ends;
                        if (!(alpha <= 0.01F)) {
                            float x = (float) (bx - cam.x);
                            float z = (float) (bz - cam.z);
                            for (int[] d : SIDES) {
                                // A wall goes where the neighbour block falls outside this layer's
                                // radius, on the funnel's edge.
                                if (!inFunnel(pool, bx + d[0], bz + d[1], radii[k])) {
                                    float shade = d[0] != 0 ? 0.85F : 0.95F;
                                    funnelSide(out, matrix, x, z, yLo, yHi, d[0], d[1], r * shade, g * shade, b * shade,
                                            alpha, water);
                                }
                            }
                            // A floor goes where the block falls outside the next layer's radius,
                            // where the funnel narrows below it.
                            if (!inFunnel(pool, bx, bz, radii[k + 1])) {
                                funnelFloor(out, matrix, x, yLo, z, r * 0.7F, g * 0.7F, b * 0.7F, alpha, water);
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean inFunnel(Whirlpools.Whirlpool pool, int bx, int bz, float radius) {
        // A negative radius marks no layer, so nothing is inside.
        if (radius < 0.0F) {
            return false;
        }
        double dx = bx + 0.5 - pool.x();
        double dz = bz + 0.5 - pool.z();
        // The squared threshold never drops below 0.3, so a block whose centre is within about
        // 0.55 of the pool centre stays inside even for tiny radii.
        return dx * dx + dz * dz <= Math.max(radius * radius, 0.3);
    }

    /** A funnel wall drawn on both faces. */
    private static void funnelSide(VertexConsumer out, Matrix4f matrix, float x, float z, float lo, float hi, int di,
            int dj, float r, float g, float b, float a, TextureAtlasSprite water) {
        float u0 = water.getU0();
        float u1 = water.getU1();
        float v0 = water.getV0();
        // The sprite's V range is cut to the wall height, at most the full sprite.
        float v1 = v0 + (water.getV1() - v0) * Math.min(1.0F, hi - lo);
        float ax;
        float az;
        float bx;
        float bz;
        // Corners are chosen per direction, as in sides, at unit size.
        if (di == 1) {
            ax = x + 1.0F;
            az = z + 1.0F;
            bx = x + 1.0F;
            bz = z;
        } else if (di == -1) {
            ax = x;
            az = z;
            bx = x;
            bz = z + 1.0F;
        } else if (dj == 1) {
            ax = x;
            az = z + 1.0F;
            bx = x + 1.0F;
            bz = z + 1.0F;
        } else {
            ax = x + 1.0F;
            az = z;
            bx = x;
            bz = z;
        }
        vertex(out, matrix, ax, lo, az, r, g, b, a, u0, v1, di, 0.0F, dj);
        vertex(out, matrix, bx, lo, bz, r, g, b, a, u1, v1, di, 0.0F, dj);
        vertex(out, matrix, bx, hi, bz, r, g, b, a, u1, v0, di, 0.0F, dj);
        vertex(out, matrix, ax, hi, az, r, g, b, a, u0, v0, di, 0.0F, dj);
        // The second quad repeats the corners in reverse order with the flipped normal, so the
        // wall shows from both sides.
        vertex(out, matrix, ax, hi, az, r, g, b, a, u0, v0, -di, 0.0F, -dj);
        vertex(out, matrix, bx, hi, bz, r, g, b, a, u1, v0, -di, 0.0F, -dj);
        vertex(out, matrix, bx, lo, bz, r, g, b, a, u1, v1, -di, 0.0F, -dj);
        vertex(out, matrix, ax, lo, az, r, g, b, a, u0, v1, -di, 0.0F, -dj);
    }

    /** A funnel floor drawn on both faces. */
    private static void funnelFloor(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float r, float g,
            float b, float a, TextureAtlasSprite water) {
        // quadTop gives the upward face, and the reversed quad below gives the downward face.
        quadTop(out, matrix, x, y, z, 1.0F, r, g, b, a, water);
        float u0 = water.getU0();
        float u1 = water.getU1();
        float v0 = water.getV0();
        float v1 = water.getV1();
        vertex(out, matrix, x, y, z, r, g, b, a, u0, v0, 0.0F, -1.0F, 0.0F);
        vertex(out, matrix, x + 1.0F, y, z, r, g, b, a, u1, v0, 0.0F, -1.0F, 0.0F);
        vertex(out, matrix, x + 1.0F, y, z + 1.0F, r, g, b, a, u1, v1, 0.0F, -1.0F, 0.0F);
        vertex(out, matrix, x, y, z + 1.0F, r, g, b, a, u0, v1, 0.0F, -1.0F, 0.0F);
    }

    /** Funnel radius at relative depth {@code t}, from the top (0) to the bottom (1). */
    private static float funnelRadius(Whirlpools.Whirlpool pool, float t) {
        // The top radius ranges from 0.57 to 0.95 of the pool radius, depending on strength;
        // radius 10 at full strength gives 9.5.
        float top = pool.radius() * 0.95F * (0.6F + 0.4F * pool.strength());
        // The radius narrows to 0.35 at the bottom along (1 - t)^1.8. At t = 0.5, a top radius of
        // 9.5 gives about 0.35 + 9.15 * 0.287, roughly 2.98.
        return 0.35F + (top - 0.35F) * (float) Math.pow(1.0F - t, 1.8);
    }

    /** Depth of water under the pool's centre, at most 48 blocks and capped by the pool's size. */
    private static float funnelDepth(ClientLevel level, Whirlpools.Whirlpool pool, float surface) {
        int top = level.getSeaLevel() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int y;
        // Walks down from the top water block for at most 48 blocks, stopping at the first
        // unloaded or non-water block; y ends on that block or 48 below the top.
        for (y = top; y > top - 48; y--) {
            pos.set(Mth.floor(pool.x()), y, Mth.floor(pool.z()));
            if (!level.isLoaded(pos) || !level.getFluidState(pos).is(FluidTags.WATER)) {
                break;
            }
        }
        // Depth runs from the surface down to 1.5 above that block, capped at 1.6 radii plus 4;
        // radius 10 caps it at 20.
        return Math.min(surface - (y + 1.5F), pool.radius() * 1.6F + 4.0F);
    }

    /** Bubbles swirling round the funnel and currents pulling down its middle, while the camera is under water. */
    private static void funnelBubbles(ClientLevel level, Vec3 cam, long now) {
        float surface = (float) Sea.surface(level);
        // Bubbles spawn only when the camera is below the surface and inside a whirlpool's reach
        // as Whirlpools.reaches judges it.
        if (!(cam.y >= surface - 0.3) && Whirlpools.reaches(level, cam.x, cam.y, cam.z)) {
            RandomSource random = level.random;
            for (Whirlpools.Whirlpool pool : Whirlpools.near(level, cam.x, cam.z, 32.0, now)) {
                float depth = funnelDepth(level, pool, surface);
                // Shallow pools get no bubbles.
                if (depth < 2.0F) {
                    continue;
                }
                // A full-strength pool gets 14 bubble attempts per tick.
                int count = (int) (14.0F * pool.strength());
                for (int n = 0; n < count; n++) {
                    // Raising a random fraction to the power 0.8 leans the depth towards the
                    // bottom.
                    float t = (float) Math.pow(random.nextFloat(), 0.8);
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    // Bubbles sit on the funnel wall at that depth, jittered between 0.85 and 1.15
                    // of its radius.
                    float r = funnelRadius(pool, t) * (0.85F + 0.3F * random.nextFloat());
                    double x = pool.x() + Math.cos(angle) * r;
                    double z = pool.z() + Math.sin(angle) * r;
                    double y = surface - 0.3 - t * depth;
                    double dx = x - cam.x;
                    double dy = y - cam.y;
                    double dz = z - cam.z;
                    // Only bubbles within 28 blocks of the camera are spawned, 784 being 28
                    // squared.
                    if (!(dx * dx + dy * dy + dz * dz > 784.0)) {
                        // Velocity is tangential in the spin direction, with a slight 0.04 pull
                        // towards the axis and a gentle sink.
                        double round = 0.22 * pool.strength() * pool.spin();
                        level.addParticle(ParticleTypes.BUBBLE, x, y, z,
                                -Math.sin(angle) * round - Math.cos(angle) * 0.04, -0.02,
                                Math.cos(angle) * round - Math.sin(angle) * 0.04);
                    }
                }
                // Three downward currents per pool per tick near the axis, within the top 80% of
                // the depth.
                for (int n = 0; n < 3; n++) {
                    double y = surface - 0.5 - random.nextDouble() * depth * 0.8;
                    double x = pool.x() + random.nextGaussian() * 0.5;
                    double z = pool.z() + random.nextGaussian() * 0.5;
                    level.addParticle(ParticleTypes.CURRENT_DOWN, x, y, z, 0.0, 0.0, 0.0);
                }
            }
            return;
        }
    }

    /** Ambient whirlpool sound every 30 ticks, louder closer in. */
    private static void whirlpoolSounds(ClientLevel level, Vec3 cam, long now) {
        // Runs only on ticks divisible by 30.
        if (now % 30L != 0L) {
            return;
        }
        for (Whirlpools.Whirlpool pool : Whirlpools.near(level, cam.x, cam.z, 24.0, now)) {
            double d = pool.distance(cam.x, cam.z);
            // Volume falls with distance over three radii, starting from 1.2 and clamped to
            // 0.1..1. At 1.5 radii it is 0.7, which is then scaled by strength and by 2.5 when
            // played.
            float volume = (float) Mth.clamp(1.2 - d / (pool.radius() * 3.0F), 0.1, 1.0) * pool.strength();
            level.playLocalSound(pool.x(), Sea.surface(level), pool.z(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT,
                    SoundSource.AMBIENT, volume * 2.5F, 0.6F + level.random.nextFloat() * 0.2F, false);
        }
    }
}
