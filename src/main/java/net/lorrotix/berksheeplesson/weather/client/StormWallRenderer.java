/*
 * Draws each storm cell on the client once per frame, at the stage after translucent blocks. For
 * each cell that is strong enough and near enough, it traces a wobbling outline ring, then draws
 * haze bands, two scrolling rain sheets, and a cloud deck with a fringe, a crowned tower and a
 * skirt. Each layer's batch is flushed before the next layer begins. After all cells, any active
 * rogue wave is drawn as slices across its width. Every position is relative to the camera (world
 * minus camera) and goes through the pose matrix.
 */
package net.lorrotix.berksheeplesson.weather.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.lorrotix.berksheeplesson.weather.StormCell;
import net.lorrotix.berksheeplesson.weather.Storms;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Paints each storm's wall of haze and rain, its cloud deck and tower, and rogue waves.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class StormWallRenderer {

    /**
     * Texture sampled by the RAIN layer for both rain sheets.
     */
    private static final ResourceLocation RAIN =
            ResourceLocation.parse("textures/environment/rain.png");

    /** Horizontal segments of the wall. */
    private static final int SEGMENTS = 64;
    /** Storms further than this beyond their radius are not drawn. */
    private static final double MAX_DISTANCE = 1200.0;
    private static final float CLOUD_BASE = 150.0f;
    /** Wall layers as fractions of height, and how opaque each is. */
    private static final float[] BAND_AT = {0.0f, 0.55f, 0.85f, 1.0f};
    /**
     * Read pairwise with BAND_AT: each band spans two neighbouring entries, so both arrays must be
     * the same length. The final alpha of 0 fades the top edge of the wall out.
     */
    private static final float[] BAND_ALPHA = {1.0f, 0.8f, 0.35f, 0.0f};
    /** Concentric rings of the tower's crown. */
    private static final int TOP_RINGS = 6;

    /**
     * How far from the camera a rogue wave can still be seen, and the width of each wave slice.
     * Slices closer than {@link #NEAR} are not drawn.
     */
    private static final double ROGUE_DISTANCE = 400.0;
    /**
     * Slice count is ceil(2 * halfWidth / ROGUE_STEP), so a half-width of 30 gives 30 slices of 2
     * blocks each.
     */
    private static final double ROGUE_STEP = 2.0;
    /**
     * Compared against squared distance, so 120 becomes 14400.
     */
    private static final double NEAR = 120.0;

    /**
     * Only the static event handler is used, so instances are never needed.
     */
    private StormWallRenderer() {
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires once for each stage; filtering to this one draws the storms exactly once
        // per frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // No client level exists yet, for example before a world is joined.
        if (level == null) {
            return;
        }
        List<StormCell> cells = Storms.cells(level);
        if (cells.isEmpty()) {
            return;
        }

        // Adding the partial tick to game time keeps motion smooth between ticks: tick 1000 with
        // partial 0.25 gives time 1000.25.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double time = level.getGameTime() + (double) partial;
        Vec3 cam = event.getCamera().getPosition();
        Matrix4f matrix = event.getPoseStack().last().pose();
        // One below sea level, so a sea level of 63 puts the wall's foot at 62.
        float sea = level.getSeaLevel() - 1;
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        for (StormCell cell : cells) {
            float strength = cell.strength(time);
            // Nearly dead storms are skipped entirely rather than drawn almost invisible.
            if (strength <= 0.02f) {
                continue;
            }
            // Centres move in whole ticks, while spin and scroll use the fractional time.
            long now = (long) time;
            double cx = cell.centreX(now) - cam.x;
            double cz = cell.centreZ(now) - cam.z;
            double distance = Math.sqrt(cx * cx + cz * cz);
            // Only horizontal distance counts. For a radius of 300, a cell more than 1500 blocks
            // away is skipped.
            if (distance > MAX_DISTANCE + cell.radius()) {
                continue;
            }

            // The wall sits at 80% of the cell radius, and being inside is judged against that
            // smaller ring.
            float radius = cell.radius() * 0.8f;
            boolean inside = distance < radius;
            // The id term gives each cell its own phase, so neighbouring storms don't swirl in
            // step.
            float spin = (float) (time * 0.0008 + cell.id() * 1.7);

            // The wall's outline: the cell's shape with a slow wobble.
            float[] ox = new float[SEGMENTS + 1];
            // One extra entry repeats angle 0 at 2π, closing the ring so later loops can read i +
            // 1 without wrapping.
            float[] oz = new float[SEGMENTS + 1];
            for (int i = 0; i <= SEGMENTS; i++) {
                double a = 2.0 * Math.PI * i / SEGMENTS;
                // The two sines stretch the cell's own shape by at most ±11%, drifting as spin
                // grows.
                double wobble = cell.shape(a) * (1.0 + 0.07 * Math.sin(7.0 * a - spin * 2.0f)
                        + 0.04 * Math.sin(13.0 * a + spin * 3.0f));
                ox[i] = (float) (cx + Math.cos(a) * radius * wobble);
                oz[i] = (float) (cz + Math.sin(a) * radius * wobble);
            }

            // Per-cell height, so neighbouring storms differ.
            float height = 130.0f + cell.id() * 37 % 46 - sea;
            // Even weak storms are drawn at no less than a third of full opacity.
            float shown = Math.max(0.33f, strength);
            // Rain and haze are thinner while the camera is inside the wall, so the view out is
            // less blocked.
            float rain = (inside ? 0.35f : 0.95f) * shown;
            float haze = (inside ? 0.20f : 0.80f) * shown;
            // Scroll runs from 0 to -12 over 400 ticks and then jumps back. At time 200 it is -6.
            float scroll = (float) (-(time % 400.0) / 400.0 * 12.0);
            // Across a full lap the u coordinate totals about the circumference / 6, so the rain
            // texture repeats roughly every 6 blocks around the wall.
            float around = (float) (2.0 * Math.PI * radius / 6.0);

            VertexConsumer buffer = buffers.getBuffer(StormLayers.HAZE);
            for (int band = 0; band < BAND_AT.length - 1; band++) {
                // Band 1 of a 96-high wall runs from 52.8 to 81.6 above the foot.
                float y0 = (float) (sea + height * BAND_AT[band] - cam.y);
                float y1 = (float) (sea + height * BAND_AT[band + 1] - cam.y);
                float a0 = haze * BAND_ALPHA[band];
                float a1 = haze * BAND_ALPHA[band + 1];
                for (int i = 0; i < SEGMENTS; i++) {
                    // The haze sits slightly inside the rain sheet.
                    float x0 = ox[i] * 0.98f + (float) cx * 0.02f;
                    float z0 = oz[i] * 0.98f + (float) cz * 0.02f;
                    float x1 = ox[i + 1] * 0.98f + (float) cx * 0.02f;
                    float z1 = oz[i + 1] * 0.98f + (float) cz * 0.02f;
                    // Seam shafts vary the wall's brightness by segment.
                    float s0 = shaft(i, spin, cell.id());
                    float s1 = shaft(i + 1, spin, cell.id());
                    // Four vertices per quad in the order top-left, top-right, bottom-right,
                    // bottom-left. HAZE is a quads layer, so every four vertices form one face.
                    buffer.addVertex(matrix, x0, y1, z0).setColor(
                            0.24f * s0, 0.26f * s0, 0.31f * s0, a1 * (0.55f + 0.45f * s0));
                    buffer.addVertex(matrix, x1, y1, z1).setColor(
                            0.24f * s1, 0.26f * s1, 0.31f * s1, a1 * (0.55f + 0.45f * s1));
                    buffer.addVertex(matrix, x1, y0, z1).setColor(
                            0.20f * s1, 0.22f * s1, 0.27f * s1, Math.min(1f, a0 * (0.6f + 0.4f * s1)));
                    buffer.addVertex(matrix, x0, y0, z0).setColor(
                            0.20f * s0, 0.22f * s0, 0.27f * s0, Math.min(1f, a0 * (0.6f + 0.4f * s0)));
                }
            }
            // Flushing here draws this layer before a buffer for another render type is requested.
            buffers.endBatch(StormLayers.HAZE);

            buffer = buffers.getBuffer(StormLayers.RAIN);
            for (int band = 0; band < BAND_AT.length - 1; band++) {
                float y0 = (float) (sea + height * BAND_AT[band] - cam.y);
                float y1 = (float) (sea + height * BAND_AT[band + 1] - cam.y);
                // v advances one texture repeat per 16 blocks of height, offset by the scroll.
                float v0 = scroll + height * BAND_AT[band] / 16.0f;
                float v1 = scroll + height * BAND_AT[band + 1] / 16.0f;
                float a0 = rain * BAND_ALPHA[band];
                float a1 = rain * BAND_ALPHA[band + 1];
                for (int i = 0; i < SEGMENTS; i++) {
                    float u0 = around * i / SEGMENTS;
                    float u1 = around * (i + 1) / SEGMENTS;
                    // Upper edge lighter in colour, lower edge darker.
                    buffer.addVertex(matrix, ox[i], y1, oz[i]).setUv(u0, v1).setColor(0.55f, 0.58f, 0.66f, a1);
                    buffer.addVertex(matrix, ox[i + 1], y1, oz[i + 1]).setUv(u1, v1).setColor(0.55f, 0.58f, 0.66f, a1);
                    buffer.addVertex(matrix, ox[i + 1], y0, oz[i + 1]).setUv(u1, v0).setColor(0.40f, 0.43f, 0.50f, a0);
                    buffer.addVertex(matrix, ox[i], y0, oz[i]).setUv(u0, v0).setColor(0.40f, 0.43f, 0.50f, a0);
                }
            }
            // A second rain sheet just inside the first, denser and scrolling at a different speed.
            float scroll2 = (float) (-(time % 260.0) / 260.0 * 12.0);
            for (int band = 0; band < BAND_AT.length - 1; band++) {
                // This sheet stops at 95% of the wall height, below the outer sheet's top.
                float y0 = (float) (sea + height * BAND_AT[band] * 0.95f - cam.y);
                float y1 = (float) (sea + height * BAND_AT[band + 1] * 0.95f - cam.y);
                // Dividing by 11 instead of 16 packs the streaks closer together vertically.
                float v0 = scroll2 + height * BAND_AT[band] / 11.0f;
                float v1 = scroll2 + height * BAND_AT[band + 1] / 11.0f;
                float a0 = rain * 0.6f * BAND_ALPHA[band];
                float a1 = rain * 0.6f * BAND_ALPHA[band + 1];
                for (int i = 0; i < SEGMENTS; i++) {
                    // The 0.37 offset and 1.3 factor keep this sheet's streaks from lining up with
                    // the outer sheet's.
                    float u0 = 0.37f + around * 1.3f * i / SEGMENTS;
                    float u1 = 0.37f + around * 1.3f * (i + 1) / SEGMENTS;
                    // The sheet sits at 86% of each outline point's distance from the centre.
                    float ix0 = (float) (cx + (ox[i] - cx) * 0.86);
                    float iz0 = (float) (cz + (oz[i] - cz) * 0.86);
                    float ix1 = (float) (cx + (ox[i + 1] - cx) * 0.86);
                    float iz1 = (float) (cz + (oz[i + 1] - cz) * 0.86);
                    buffer.addVertex(matrix, ix0, y1, iz0).setUv(u0, v1).setColor(0.48f, 0.51f, 0.58f, a1);
                    buffer.addVertex(matrix, ix1, y1, iz1).setUv(u1, v1).setColor(0.48f, 0.51f, 0.58f, a1);
                    buffer.addVertex(matrix, ix1, y0, iz1).setUv(u1, v0).setColor(0.36f, 0.39f, 0.46f, a0);
                    buffer.addVertex(matrix, ix0, y0, iz0).setUv(u0, v0).setColor(0.36f, 0.39f, 0.46f, a0);
                }
            }
            // Both rain sheets go out in a single batch.
            buffers.endBatch(StormLayers.RAIN);

            // The cloud deck: a fan from the centre out to just past the wall, then a fringe that
            // dips and fades further out.
            buffer = buffers.getBuffer(StormLayers.DECK);
            // The deck sits 4 blocks above the top of the wall.
            float deck = (float) (sea + height + 4 - cam.y);
            float coreAlpha = 0.9f * shown;
            // Outer fringe ring, about 1.75 times the wall's reach, with a slow wobble.
            float[] rx = new float[SEGMENTS + 1];
            float[] rz = new float[SEGMENTS + 1];
            for (int i = 0; i <= SEGMENTS; i++) {
                double a = 2.0 * Math.PI * i / SEGMENTS;
                // The fringe ring lies at 1.75 times the wall's reach, varied by up to ±10% as
                // spin advances.
                double out = 1.75 * (1.0 + 0.06 * Math.sin(5.0 * a + spin * 1.3)
                        + 0.04 * Math.sin(11.0 * a - spin * 2.1));
                rx[i] = (float) (cx + (ox[i] - cx) * out);
                rz[i] = (float) (cz + (oz[i] - cz) * out);
            }
            for (int i = 0; i < SEGMENTS; i++) {
                // Edge of the central fan, 5% outside the wall.
                float ix0 = (float) (cx + (ox[i] - cx) * 1.05);
                float iz0 = (float) (cz + (oz[i] - cz) * 1.05);
                float ix1 = (float) (cx + (ox[i + 1] - cx) * 1.05);
                float iz1 = (float) (cz + (oz[i + 1] - cz) * 1.05);
                // Outer edge of the fringe, past the fringe ring.
                float fx0 = (float) (cx + (rx[i] - cx) * 1.22);
                float fz0 = (float) (cz + (rz[i] - cz) * 1.22);
                float fx1 = (float) (cx + (rx[i + 1] - cx) * 1.22);
                float fz1 = (float) (cz + (rz[i + 1] - cz) * 1.22);
                // The fan edge keeps 90% of the core alpha, and the dipped fringe ring keeps 72%.
                float edge = coreAlpha * 0.9f;
                float fade = coreAlpha * 0.72f;
                // DECK is a triangles layer: each fan slice is one triangle from the centre, and
                // quad() adds two more.
                buffer.addVertex(matrix, (float) cx, deck, (float) cz).setColor(0.15f, 0.16f, 0.2f, coreAlpha);
                buffer.addVertex(matrix, ix0, deck, iz0).setColor(0.18f, 0.19f, 0.23f, edge);
                buffer.addVertex(matrix, ix1, deck, iz1).setColor(0.18f, 0.19f, 0.23f, edge);
                // The fringe: dips below the deck, then fades out at deck height.
                quad(buffer, matrix,
                        ix0, ix1, iz0, iz1, deck, edge,
                        rx[i], rx[i + 1], rz[i], rz[i + 1], deck - 3.0f, fade,
                        0.18f, 0.19f, 0.23f, 0.21f, 0.22f, 0.26f);
                quad(buffer, matrix,
                        rx[i], rx[i + 1], rz[i], rz[i + 1], deck - 3.0f, fade,
                        fx0, fx1, fz0, fz1, deck, 0.0f,
                        0.21f, 0.22f, 0.26f, 0.3f, 0.32f, 0.36f);
            }
            // The tower: concentric rings of a billowing crown rising from the deck.
            float tower = 35 + cell.id() * 53 % 26;
            for (int ring = 0; ring < TOP_RINGS; ring++) {
                // Ring 0 runs from r 1 to 5/6 and the last ring ends at r 0, so the crown narrows
                // to a point over the centre.
                float r0 = 1.0f - ring / (float) TOP_RINGS;
                float r1 = 1.0f - (ring + 1) / (float) TOP_RINGS;
                for (int i = 0; i < SEGMENTS; i++) {
                    // Four corners per cell of the crown are split into two triangles, a-b-c0 and
                    // a-c0-d.
                    float[] a = top(cx, cz, ox, oz, i, r0, deck, tower, spin, cell.id());
                    float[] b = top(cx, cz, ox, oz, i + 1, r0, deck, tower, spin, cell.id());
                    float[] c0 = top(cx, cz, ox, oz, i + 1, r1, deck, tower, spin, cell.id());
                    float[] d = top(cx, cz, ox, oz, i, r1, deck, tower, spin, cell.id());
                    topVertex(buffer, matrix, a, coreAlpha);
                    topVertex(buffer, matrix, b, coreAlpha);
                    topVertex(buffer, matrix, c0, coreAlpha);
                    topVertex(buffer, matrix, a, coreAlpha);
                    topVertex(buffer, matrix, c0, coreAlpha);
                    topVertex(buffer, matrix, d, coreAlpha);
                }
            }
            // A dark skirt hanging below the deck just outside the wall.
            for (int i = 0; i < SEGMENTS; i++) {
                // The skirt hangs at 112% of the wall's reach, between the fan edge and the fringe
                // ring.
                float lx0 = (float) (cx + (ox[i] - cx) * 1.12);
                float lz0 = (float) (cz + (oz[i] - cz) * 1.12);
                float lx1 = (float) (cx + (ox[i + 1] - cx) * 1.12);
                float lz1 = (float) (cz + (oz[i + 1] - cz) * 1.12);
                // Depth of the skirt varies with the seam shafts.
                float dip = 4.0f + 5.0f * shaft(i, spin * 0.7f, cell.id() + 5);
                quad(buffer, matrix,
                        lx0, lx1, lz0, lz1, deck - 1.0f, coreAlpha * 0.95f,
                        lx0, lx1, lz0, lz1, deck - 1.0f - dip, 0.0f,
                        0.12f, 0.13f, 0.16f, 0.16f, 0.17f, 0.21f);
            }
            // Deck, crown and skirt all share the DECK batch and go out together here.
            buffers.endBatch(StormLayers.DECK);
        }

        // A separate pass, so waves are drawn after every cell's deck has been flushed.
        for (StormCell cell : cells) {
            StormCell.Rogue wave = cell.rogue(time);
            if (wave != null) {
                rogue(level, wave, cam, matrix, buffers);
            }
        }
    }

    /**
     * Brightness of the seam shafts at a horizontal segment, between about 0.59 and 1.35.
     */
    private static float shaft(int i, float spin, int id) {
        // The three sines add up to at most ±1.25 before tanh squashes the sum.
        double a = 2.0 * Math.PI * i / SEGMENTS;
        double v = Math.sin(5.0 * a + spin * 3.0f + id) * 0.6
                + Math.sin(13.0 * a - spin * 5.0f + id * 2.3) * 0.4
                + Math.sin(29.0 * a + spin * 2.0f + id * 0.7) * 0.25;
        // tanh keeps the result within 0.97 +/- 0.38.
        return (float) (0.97 + 0.38 * Math.tanh(v));
    }

    /**
     * One vertex of the tower crown at radial fraction {@code r} (1 = outer edge, 0 = peak):
     * position, then colour.
     */
    private static float[] top(double cx, double cz, float[] ox, float[] oz, int i,
                               float r, float deck, float tower, float spin, int id) {
        // At r = 1 the x and z scale of 1.05 lands exactly on the deck fan's edge, so the crown's
        // rim meets the fan.
        double a = 2.0 * Math.PI * i / SEGMENTS;
        // Billowing varies with angle, ring and time.
        double billow = 1.0 + 0.22 * Math.sin(6.0 * a + r * 9.0f + spin * 4.0f + id)
                + 0.12 * Math.sin(17.0 * a - r * 13.0f - spin * 3.0f + id * 1.9);
        float x = (float) (cx + (ox[i] - cx) * 1.05 * r);
        float z = (float) (cz + (oz[i] - cz) * 1.05 * r);
        // The height is 0 at the rim (r = 1) and tower * billow at the peak (r = 0). With r 0.5
        // and billow 1 that gives three quarters of the tower height.
        float rise = (float) (tower * (1.0f - r * r) * billow);
        // Brightness rises toward the peak and on billows, clamped to 0–1, then blends the grey
        // colour toward a lighter tone.
        float lit = Math.max(0.0f, Math.min(1.0f, (1.0f - r) * 0.9f + (float) (billow - 1.0) * 0.6f));
        return new float[]{x, deck + Math.max(0.0f, rise), z,
                0.17f + 0.38f * lit, 0.18f + 0.39f * lit, 0.22f + 0.40f * lit};
    }

    /**
     * Unpacks a top() array: indices 0–2 are the position and 3–5 the colour.
     */
    private static void topVertex(VertexConsumer buffer, Matrix4f matrix, float[] p, float alpha) {
        buffer.addVertex(matrix, p[0], p[1], p[2]).setColor(p[3], p[4], p[5], alpha);
    }

    /** Two triangles joining edge a to edge b, each edge with its own height, alpha and colour. */
    private static void quad(VertexConsumer buffer, Matrix4f matrix, float ax0, float ax1, float az0, float az1,
                             float ay, float aa, float bx0, float bx1, float bz0, float bz1, float by, float ba,
                             float ar, float ag, float ab, float br, float bg, float bb) {
        // The triangles are (a0, b0, b1) and (a0, b1, a1), so edge a's vertices use colour a and
        // edge b's use colour b.
        buffer.addVertex(matrix, ax0, ay, az0).setColor(ar, ag, ab, aa);
        buffer.addVertex(matrix, bx0, by, bz0).setColor(br, bg, bb, ba);
        buffer.addVertex(matrix, bx1, by, bz1).setColor(br, bg, bb, ba);
        buffer.addVertex(matrix, ax0, ay, az0).setColor(ar, ag, ab, aa);
        buffer.addVertex(matrix, bx1, by, bz1).setColor(br, bg, bb, ba);
        buffer.addVertex(matrix, ax1, ay, az1).setColor(ar, ag, ab, aa);
    }

    // Cross-section of a rogue wave: offset along its heading, height fraction, and colour.
    private static final double[] PROFILE_AHEAD = {3.0, 1.2, 0.0, -0.6, -4.0, -10.0};
    /**
     * Fractions of the wave height, matched by index with PROFILE_AHEAD.
     */
    private static final float[] PROFILE_UP = {0.0f, 0.65f, 1.0f, 0.97f, 0.45f, 0.0f};
    /**
     * The fourth column is alpha. All three profile arrays must be the same length: 6 entries give
     * 5 strips.
     */
    private static final float[][] PROFILE_COLOUR = {
            {0.08f, 0.22f, 0.27f, 0.0f},   // base, faded at the margin
            {0.10f, 0.27f, 0.33f, 0.95f},  // body
            {0.86f, 0.92f, 0.94f, 0.97f},  // crest
            {0.78f, 0.86f, 0.90f, 0.95f},  // upper curl
            {0.10f, 0.26f, 0.32f, 0.90f},  // back slope
            {0.08f, 0.22f, 0.27f, 0.0f},   // back edge fades out
    };

    /** Draws a rogue wave's front as slices across its width. */
    private static void rogue(ClientLevel level, StormCell.Rogue wave, Vec3 cam, Matrix4f matrix,
                              MultiBufferSource.BufferSource buffers) {
        // The front lies on the heading, along blocks past the wave's centre.
        double frontX = wave.cx() + wave.dirX() * wave.along();
        double frontZ = wave.cz() + wave.dirZ() * wave.along();
        double dx = frontX - cam.x;
        double dz = frontZ - cam.z;
        double across = wave.across(cam.x, cam.z);
        double ahead = wave.ahead(cam.x, cam.z);
        // The wave is skipped if the camera is more than 400 blocks in front of or behind it, or
        // more than 400 blocks beyond either flank.
        if (Math.abs(ahead) > ROGUE_DISTANCE || Math.abs(across) > wave.halfWidth() + ROGUE_DISTANCE) {
            return;
        }

        // The base sits just below sea level.
        float base = level.getSeaLevel() - 0.1f;
        // Rotating the heading by 90° gives the direction across the wave's width.
        double px = -wave.dirZ();
        double pz = wave.dirX();
        // ceil makes the slices cover the full width, even when it is not a multiple of the step.
        int slices = (int) Math.ceil(2 * wave.halfWidth() / ROGUE_STEP);
        VertexConsumer buffer = buffers.getBuffer(StormLayers.HAZE);
        for (int i = 0; i < slices; i++) {
            // Slices run from one flank, at -halfWidth, toward the other in steps of 2 blocks.
            double s0 = -wave.halfWidth() + i * ROGUE_STEP;
            double s1 = s0 + ROGUE_STEP;
            // Only where there is water.
            double mid = (s0 + s1) / 2.0;
            // Each slice is tested only at its midpoint, so a slice is kept or dropped whole.
            if (!SeaSpray.overWater(level, frontX + px * mid, frontZ + pz * mid)) {
                continue;
            }
            // Nothing within NEAR blocks of the camera.
            double mx = frontX + px * mid - cam.x;
            double mz = frontZ + pz * mid - cam.z;
            // Comparing squares avoids a square root for every slice.
            if (mx * mx + mz * mz < NEAR * NEAR) {
                continue;
            }
            // Each edge of the slice takes its own taper, so heights meet smoothly between
            // neighbouring slices.
            float h0 = (float) (wave.height() * ends(wave, s0));
            float h1 = (float) (wave.height() * ends(wave, s1));
            // Skip slices tapered to nothing.
            if (h0 <= 0.05f && h1 <= 0.05f) {
                continue;
            }
            // Each step along the profile emits one quad from strip k to strip k + 1 across the
            // slice.
            for (int k = 0; k < PROFILE_AHEAD.length - 1; k++) {
                double a0 = PROFILE_AHEAD[k];
                double a1 = PROFILE_AHEAD[k + 1];
                float[] c0 = PROFILE_COLOUR[k];
                float[] c1 = PROFILE_COLOUR[k + 1];
                vertex(buffer, matrix, dx, dz, wave, px, pz, s0, a0, base + h0 * PROFILE_UP[k], cam, c0);
                vertex(buffer, matrix, dx, dz, wave, px, pz, s1, a0, base + h1 * PROFILE_UP[k], cam, c0);
                vertex(buffer, matrix, dx, dz, wave, px, pz, s1, a1, base + h1 * PROFILE_UP[k + 1], cam, c1);
                vertex(buffer, matrix, dx, dz, wave, px, pz, s0, a1, base + h0 * PROFILE_UP[k + 1], cam, c1);
            }
        }
        buffers.endBatch(StormLayers.HAZE);
    }

    /** Tapers the wave's height to zero over the last 12 blocks of each flank. */
    private static double ends(StormCell.Rogue wave, double across) {
        // Half-width 50 and offset 44 give (50 - 44) / 12 = 0.5. At 38 or closer to the middle the
        // result clamps to 1.
        return Math.max(0.0, Math.min(1.0, (wave.halfWidth() - Math.abs(across)) / 12.0));
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix,
                               double dx, double dz, StormCell.Rogue wave, double px, double pz,
                               double across, double ahead, float y, Vec3 cam, float[] c) {
        // dx and dz are already relative to the camera, so adding the offsets across and ahead
        // gives a camera-relative vertex.
        float x = (float) (dx + px * across + wave.dirX() * ahead);
        float z = (float) (dz + pz * across + wave.dirZ() * ahead);
        // Only the height is made camera-relative here, because x and z already are.
        buffer.addVertex(matrix, x, (float) (y - cam.y), z).setColor(c[0], c[1], c[2], c[3]);
    }

    /**
     * Translucent, no-cull layers that write colour but not depth.
     */
    private static final class StormLayers extends RenderType {
        /**
         * Quads of position and colour, used for both the wall haze and the rogue waves. The
         * colour-only write mask leaves depth unwritten.
         */
        static final RenderType HAZE = create("berksheep_storm_haze",
                DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 65_536, false, false,
                CompositeState.builder()
                        .setShaderState(POSITION_COLOR_SHADER)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
        /**
         * Triangle mode, because the fan, quad() and the crown all emit three vertices per face.
         */
        static final RenderType DECK = create("berksheep_storm_deck",
                DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES, 65_536, false, false,
                CompositeState.builder()
                        .setShaderState(POSITION_COLOR_SHADER)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
        /**
         * The vertex format carries texture coordinates, matching the setUv calls on the rain
         * sheets.
         */
        static final RenderType RAIN = create("berksheep_storm_rain",
                DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 65_536, false, false,
                CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader))
                        .setTextureState(new RenderStateShard.TextureStateShard(StormWallRenderer.RAIN, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));

        /**
         * Passes straight through to RenderType. The layers themselves are built by create.
         */
        private StormLayers(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                            boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }
}
