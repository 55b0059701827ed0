/*
 * While the player holds a race selector or tuner in either hand, draws line outlines after
 * translucent blocks: each synced zone's merged part outline and its cut-outs, and a box round
 * each nearby source block and each zone's source. Source positions come from a scan around the
 * player, repeated at most every SCAN_INTERVAL ticks and kept in static state between frames,
 * merged each frame with the zones' own sources. Zone outlines are built edge by edge: drawOutline
 * walks the twelve edges of each part, drawEdge removes the stretches covered by other boxes, and
 * segment emits what is left as line vertices.
 */
package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.lorrotix.berksheeplesson.block.DragonHornBlock;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.race.RaceSelectorItem;
import net.lorrotix.berksheeplesson.race.RaceTunerItem;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-only outlines drawn while a race selector or tuner is held.
 *
 * - ZONES: the synced zones, outlined with pulsing alpha; cut-outs are drawn
 *   as separate boxes.
 * - SOURCES: nearby nets, pens, trophies, stables and horns, plus the source
 *   block of every zone, each in its own colour.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public class ZoneRenderer {

    /**
     * The outline alpha runs between MIN_ALPHA and MAX_ALPHA over one PULSE_TICKS period.
     */
    private static final float PULSE_TICKS = 45f;
    private static final float MIN_ALPHA = 0.35f;
    private static final float MAX_ALPHA = 0.9f;
    // Ticks each colour of a multi-colour zone is shown before rotating.
    private static final int CYCLE_TICKS = 60;
    private static final float SOURCE_ALPHA = 0.85f;
    // Cut-out boxes inside a zone.
    private static final int CUT_COLOUR = 0x8B2530;
    private static final float CUT_ALPHA = 0.55f;
    // Source block colours; NET_COLOUR is also the fallback zone colour.
    private static final int NET_COLOUR = 0x4C7CE0;
    private static final int PEN_COLOUR = 0xE0C24C;
    private static final int TROPHY_COLOUR = 0xFFE680;
    private static final int STABLE_COLOUR = 0xA0643C;
    private static final int HORN_COLOUR = 0x5CE05C;

    /**
     * Blocks; zones whose hull and sources whose centre lie further from the camera are skipped.
     */
    private static final int VIEW_RANGE = 100;
    /**
     * The scan covers 25 by 17 by 25 blocks around the player, 10,625 positions.
     */
    private static final int SCAN_RADIUS = 12;
    private static final int SCAN_HEIGHT = 8;
    private static final int SCAN_INTERVAL = 20;

    /**
     * Last scan's results and its game time; MIN_VALUE marks that no scan has run yet.
     */
    private static List<BlockPos> nearbySources = List.of();
    private static long lastScan = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn once per frame, at the stage after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) return;
        if (!holdingSelector(player)) return;

        List<RaceZones.Glow> zones = ClientZones.zones();
        long gameTime = mc.level.getGameTime();
        rescanIfDue(mc.level, player.blockPosition(), gameTime);
        Set<BlockPos> sources = sourcesToOutline(zones);
        // Zone sources are added even without a scan hit, so sources is empty only when there are
        // no zones and no nearby source blocks.
        if (zones.isEmpty() && sources.isEmpty()) return;

        float alpha = pulse(gameTime, event.getPartialTick().getGameTimeDeltaPartialTick(false));
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(GlowLines.TYPE);

        pose.pushPose();
        // Shifting by the camera lets every box below use world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        // Edge stretches inside parts already drawn are skipped, so overlapping
        // zones share one outline.
        List<BoundingBox> drawn = new ArrayList<>();
        for (RaceZones.Glow glow : zones) {
            // Distance is checked against the hull, so a zone is drawn whole or not at all.
            if (tooFar(cam, glow.region().hull())) continue;
            int colour = colourAt(glow.colours(), gameTime);
            drawOutline(pose, lines, glow.region().parts(), drawn, colour, alpha);
            // Added after drawing, so a zone's edges are trimmed only by its own parts and by
            // zones drawn before it, never by later ones.
            drawn.addAll(glow.region().parts());
            for (BoundingBox cut : glow.region().cuts()) {
                drawBox(pose, lines, box(cut), CUT_COLOUR, CUT_ALPHA);
            }
        }
        for (BlockPos pos : sources) {
            if (cam.distanceToSqr(Vec3.atCenterOf(pos)) > VIEW_RANGE * VIEW_RANGE) continue;
            int colour = sourceColour(mc.level, pos);
            if (colour < 0) continue; // a listed position no longer holding a source block stays unseen
            // Grown by 0.003 on each side so the lines sit just outside the block faces.
            drawBox(pose, lines, new AABB(pos).inflate(0.003D), colour, SOURCE_ALPHA);
        }
        pose.popPose();
        // Flushes the line buffer so the outlines appear in this frame.
        buffers.endBatch(GlowLines.TYPE);
    }

    /**
     * Distance from the camera to the nearest point of the hull's block volume, each axis 0 when
     * the camera is inside it; for x 10..19 and camera x 25, dx = 25 - 20 = 5.
     */
    private static boolean tooFar(Vec3 cam, BoundingBox hull) {
        double dx = Math.max(0, Math.max(hull.minX() - cam.x, cam.x - (hull.maxX() + 1)));
        double dy = Math.max(0, Math.max(hull.minY() - cam.y, cam.y - (hull.maxY() + 1)));
        double dz = Math.max(0, Math.max(hull.minZ() - cam.z, cam.z - (hull.maxZ() + 1)));
        return dx * dx + dy * dy + dz * dz > VIEW_RANGE * (double) VIEW_RANGE;
    }

    /**
     * Draws the twelve edges of each of THIS zone's parts, leaving out the
     * stretches that lie within any other part of this zone or of the parts
     * drawn before it.
     */
    private static void drawOutline(PoseStack pose, VertexConsumer lines, List<BoundingBox> parts,
                                    List<BoundingBox> others, int rgb, float alpha) {
        // This zone's parts come first, so indices below own are drawn and the rest only hide
        // edges.
        List<AABB> all = new ArrayList<>(parts.size() + others.size());
        parts.forEach(p -> all.add(box(p)));
        int own = all.size();
        others.forEach(p -> all.add(box(p)));
        for (int mineIx = 0; mineIx < own; mineIx++) {
            AABB mine = all.get(mineIx);
            // For each axis, four edges run along it, giving twelve per part.
            for (int normal = 0; normal < 3; normal++) {
                for (int side = 0; side < 4; side++) {
                    drawEdge(pose, lines, all, mineIx, mine, normal, side, rgb, alpha);
                }
            }
        }
    }

    private static void drawEdge(PoseStack pose, VertexConsumer lines, List<AABB> all, int mineIx,
                                 AABB mine, int normal, int side, int rgb, float alpha) {
        // a and b are the two axes across the edge; bit 0 of side picks min or max on a and bit 1
        // on b, so the four values of side give the four parallel edges.
        int a = (normal + 1) % 3;
        int b = (normal + 2) % 3;
        double va = (side & 1) == 0 ? min(mine, a) : max(mine, a);
        double vb = (side & 2) == 0 ? min(mine, b) : max(mine, b);
        double lo = min(mine, normal);
        double hi = max(mine, normal);

        // Spans of this edge covered by any other box, own parts included.
        List<double[]> cuts = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (i == mineIx) continue;
            AABB other = all.get(i);
            // Inclusive bounds, so an edge lying on a face of another box also counts as covered,
            // and the shared edges of touching parts are hidden on both.
            if (va < min(other, a) || va > max(other, a)) continue;
            if (vb < min(other, b) || vb > max(other, b)) continue;
            double cutLo = Math.max(lo, min(other, normal));
            double cutHi = Math.min(hi, max(other, normal));
            if (cutHi > cutLo) cuts.add(new double[]{cutLo, cutHi});
        }

        // Sorted by start, the covered spans are swept with a cursor that draws each gap before
        // the next span; for an edge 0 to 10 with spans 2..4 and 3..6, it draws 0 to 2 and 6 to
        // 10.
        cuts.sort((x, y) -> Double.compare(x[0], y[0]));
        double cursor = lo;
        for (double[] cut : cuts) {
            if (cut[0] > cursor) segment(pose, lines, normal, cursor, cut[0], a, va, b, vb, rgb, alpha);
            cursor = Math.max(cursor, cut[1]);
        }
        if (cursor < hi) segment(pose, lines, normal, cursor, hi, a, va, b, vb, rgb, alpha);
    }

    private static void segment(PoseStack pose, VertexConsumer lines, int normal, double from,
                                double to, int a, double va, int b, double vb, int rgb, float alpha) {
        // Splits the 0xRRGGBB colour into channels of 0 to 1.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float bl = (rgb & 0xFF) / 255f;
        double[] start = new double[3];
        double[] end = new double[3];
        // Coordinates are filled by axis index, so the segment varies only along normal.
        start[normal] = from;
        end[normal] = to;
        start[a] = end[a] = va;
        start[b] = end[b] = vb;
        // The line normal is the unit vector along the edge.
        float nx = normal == 0 ? 1 : 0;
        float ny = normal == 1 ? 1 : 0;
        float nz = normal == 2 ? 1 : 0;
        lines.addVertex(pose.last().pose(), (float) start[0], (float) start[1], (float) start[2])
                .setColor(r, g, bl, alpha).setNormal(pose.last(), nx, ny, nz);
        lines.addVertex(pose.last().pose(), (float) end[0], (float) end[1], (float) end[2])
                .setColor(r, g, bl, alpha).setNormal(pose.last(), nx, ny, nz);
    }

    private static double min(AABB box, int axis) {
        return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
    }

    private static double max(AABB box, int axis) {
        return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
    }

    private static void drawBox(PoseStack pose, VertexConsumer lines, AABB box, int rgb, float alpha) {
        LevelRenderer.renderLineBox(pose, lines, box,
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, alpha);
    }

    /** The colour shown at this tick, rotating every CYCLE_TICKS. */
    private static int colourAt(List<Integer> colours, long gameTime) {
        if (colours.isEmpty()) return NET_COLOUR;
        // For three colours at game time 130, 130 / 60 = 2 and 2 % 3 = 2, so the third colour
        // shows.
        return colours.get((int) ((gameTime / CYCLE_TICKS) % colours.size()));
    }

    /**
     * Block bounds are inclusive, so one is added to each max: minX 3 and maxX 5 become 3 to 6,
     * three blocks wide.
     */
    private static AABB box(BoundingBox box) {
        return new AABB(box.minX(), box.minY(), box.minZ(),
                box.maxX() + 1D, box.maxY() + 1D, box.maxZ() + 1D);
    }

    /** This frame's outlined sources: the scanned surroundings plus the
     *  source block of every synced zone. */
    private static Set<BlockPos> sourcesToOutline(List<RaceZones.Glow> zones) {
        // A LinkedHashSet keeps scan order and drops a zone source that the scan already found.
        Set<BlockPos> out = new LinkedHashSet<>(nearbySources);
        zones.forEach(zone -> out.add(zone.source()));
        return out;
    }

    /** Scans the blocks around the player for sources at most once every
     *  SCAN_INTERVAL ticks. */
    private static void rescanIfDue(Level level, BlockPos around, long gameTime) {
        // Skips when fewer than SCAN_INTERVAL ticks have passed, so a scan at 100 covers times 100
        // to 119; a time earlier than the last scan forces a new one.
        if (lastScan != Long.MIN_VALUE && gameTime >= lastScan && gameTime - lastScan < SCAN_INTERVAL) return;
        lastScan = gameTime;
        List<BlockPos> found = new ArrayList<>();
        BlockPos.betweenClosed(around.offset(-SCAN_RADIUS, -SCAN_HEIGHT, -SCAN_RADIUS),
                around.offset(SCAN_RADIUS, SCAN_HEIGHT, SCAN_RADIUS))
                .forEach(pos -> {
                    if (sourceColour(level, pos) >= 0) {
                        // betweenClosed reuses one mutable position, so each kept one is copied.
                        found.add(pos.immutable());
                    }
                });
        nearbySources = found;
    }

    /**
     * Returns -1 for any block that is not a source; callers use a negative value to skip the
     * block.
     */
    private static int sourceColour(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(ModBlocks.SHEEP_NET.get())) return NET_COLOUR;
        if (state.is(ModBlocks.SHEEP_PEN.get())) return PEN_COLOUR;
        if (state.is(ModBlocks.TROPHY.get())) return TROPHY_COLOUR;
        if (state.is(ModBlocks.RACER_STABLE.get())) return STABLE_COLOUR;
        if (state.getBlock() instanceof DragonHornBlock) return HORN_COLOUR;
        return -1;
    }

    private static boolean holdingSelector(Player player) {
        return isWand(player.getMainHandItem()) || isWand(player.getOffhandItem());
    }

    private static boolean isWand(ItemStack stack) {
        return stack.getItem() instanceof RaceSelectorItem || stack.getItem() instanceof RaceTunerItem;
    }

    /** Sine pulse over PULSE_TICKS, frame-interpolated so it never steps. */
    private static float pulse(long gameTime, float partialTick) {
        // Game time is reduced modulo the period, then the partial tick is added; at time 100 and
        // partial 0.5 the phase is 10.5 / 45 of a turn, about 1.47 rad, giving alpha about 0.90.
        double phase = ((gameTime % (long) PULSE_TICKS + (double) partialTick) % PULSE_TICKS) / PULSE_TICKS * Math.PI * 2.0;
        float wave = (float) ((Math.sin(phase) + 1.0) * 0.5); // 0..1
        return MIN_ALPHA + wave * (MAX_ALPHA - MIN_ALPHA);
    }
}
