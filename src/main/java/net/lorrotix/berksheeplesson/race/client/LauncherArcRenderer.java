package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.lorrotix.berksheeplesson.race.ArtillerySightItem;
import net.lorrotix.berksheeplesson.race.RaceSelectorItem;
import net.lorrotix.berksheeplesson.race.RaceTunerItem;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The predicted flight path and landing point of every launcher in range.
 *
 * <p>Shown while the player holds an {@link ArtillerySightItem} (limited to the launchers it is bound to, or to those on
 * its signal channel - see {@link ArtillerySightItem#boundLaunchers}), or a race selector or tuner in the offhand, which
 * shows every nearby launcher.</p>
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public class LauncherArcRenderer {

    /** Upper bound on simulated flight steps per arc. */
    private static final int MAX_STEPS = 400;
    /** Chunk radius around the player that is scanned for launchers - a 5 by 5 square of chunks. */
    private static final int CHUNK_RADIUS = 2;
    /** Ticks between rescans for launchers. */
    private static final int SCAN_INTERVAL = 20;
    /** Ticks between recomputations of the arcs. */
    private static final int ARC_INTERVAL = 5;
    /** Packed RGB of the flight path. */
    private static final int ARC_COLOUR = 0xFFB23C;
    private static final float ARC_ALPHA = 0.85f;
    /** Packed RGB of the landing marker. */
    private static final int MARK_COLOUR = 0xFF5A32;
    private static final float MARK_ALPHA = 0.95f;
    /**
     * Alpha for unarmed launchers: never opaque, but never quite gone either, so a launcher that would not fire is still
     * visible.
     */
    private static final float EMPTY_ALPHA = 0.35f;

    /**
     * path begins at the muzzle. landing stays null when the shot drops below the world or
     * MAX_STEPS run out without a hit. armed only picks the alpha.
     */
    private record Arc(List<Vec3> path, @Nullable Vec3 landing, boolean armed) {}

    private static List<BlockPos> launchers = List.of();
    private static List<Arc> arcs = List.of();
    /**
     * Long.MIN_VALUE in either timestamp means never, which tooSoon treats as due now.
     */
    private static long lastScan = Long.MIN_VALUE;
    private static long lastArcs = Long.MIN_VALUE;
    /** Key of what the held item selects: a different key owes a fresh scan. */
    private static String showingFor = "";

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        String showing = showing(player);
        if (!showing.equals(showingFor)) {
            // The selection changed: rescan and recompute on this frame.
            showingFor = showing;
            lastScan = Long.MIN_VALUE;
            lastArcs = Long.MIN_VALUE;
        }
        if (showing.isEmpty()) {
            // Nothing held that shows arcs: drop everything cached.
            arcs = List.of();
            launchers = List.of();
            lastScan = Long.MIN_VALUE;
            lastArcs = Long.MIN_VALUE;
            return;
        }

        long time = mc.level.getGameTime();
        // Rescan comes first: a rescan clears lastArcs, so arcs for a new launcher set are
        // computed on the same frame.
        rescanIfDue(mc.level, player, time);
        recomputeIfDue(mc.level, time);
        if (arcs.isEmpty()) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // One buffer serves every arc and mark; the endBatch below flushes just this type.
        VertexConsumer lines = buffers.getBuffer(GlowLines.TYPE);

        // Paths are in world coordinates, so shift everything by the camera once.
        pose.pushPose();
        pose.translate(-camera.x, -camera.y, -camera.z);
        for (Arc arc : arcs) {
            // Unarmed launchers are drawn faded.
            float alpha = arc.armed() ? ARC_ALPHA : EMPTY_ALPHA;
            drawPath(pose, lines, arc.path(), ARC_COLOUR, alpha);
            if (arc.landing() != null) {
                drawMark(pose, lines, arc.landing(), arc.armed() ? MARK_ALPHA : EMPTY_ALPHA);
            }
        }
        pose.popPose();

        buffers.endBatch(GlowLines.TYPE);
    }

    /** {@code rgb} is a packed 0xRRGGBB colour. */
    private static void drawPath(PoseStack pose, VertexConsumer lines, List<Vec3> path, int rgb, float alpha) {
        // 0xFFB23C splits into 255, 178 and 60, which is about 1.0, 0.698 and 0.235.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // A one-point path draws nothing. Each segment is its own vertex pair, as LINES mode takes
        // them.
        for (int i = 1; i < path.size(); i++) {
            Vec3 from = path.get(i - 1);
            Vec3 to = path.get(i);
            // Line vertices need a normal; the segment's own direction is used.
            Vec3 normal = to.subtract(from).normalize();
            lines.addVertex(pose.last().pose(), (float) from.x, (float) from.y, (float) from.z)
                    .setColor(r, g, b, alpha)
                    .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
            lines.addVertex(pose.last().pose(), (float) to.x, (float) to.y, (float) to.z)
                    .setColor(r, g, b, alpha)
                    .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        }
    }

    /** A small box around the landing point. */
    private static void drawMark(PoseStack pose, VertexConsumer lines, Vec3 at, float alpha) {
        // inflate(0.35) makes a 0.7-block cube centred on the landing point. 0x5A and 0x32 are
        // 90/255 and 50/255.
        LevelRenderer.renderLineBox(pose, lines,
                new AABB(at, at).inflate(0.35),
                1f, 0.3529412f, 0.19607843f, alpha); // MARK_COLOUR split into components
    }

    /**
     * Collects the launchers in nearby loaded chunks that the held item covers.
     */
    private static void rescanIfDue(ClientLevel level, Player player, long time) {
        if (tooSoon(lastScan, time, SCAN_INTERVAL)) {
            return;
        }
        lastScan = time;
        BlockPos around = player.blockPosition();
        // Block x 37 lies in chunk 2; with radius 2 the scan covers the 25 chunks around that one.
        int centreX = SectionPos.blockToSectionCoord(around.getX());
        int centreZ = SectionPos.blockToSectionCoord(around.getZ());
        List<BlockPos> found = new ArrayList<>();
        for (int x = -CHUNK_RADIUS; x <= CHUNK_RADIUS; x++) {
            for (int z = -CHUNK_RADIUS; z <= CHUNK_RADIUS; z++) {
                // No force-load: only chunks the client already has are scanned.
                LevelChunk chunk = level.getChunkSource().getChunk(centreX + x, centreZ + z, false);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity block : chunk.getBlockEntities().values()) {
                    // inBattery reads the held item again for each launcher, so the filter matches
                    // the hand as it is now.
                    if (block instanceof SheepLauncherBlockEntity && inBattery(level, player, block.getBlockPos())) {
                        found.add(block.getBlockPos());
                    }
                }
            }
        }
        launchers = found;
        lastArcs = Long.MIN_VALUE; // the set moved, so no cached arc may stand
    }

    /**
     * Recomputes the arcs of the known launchers, skipping any that are gone.
     */
    private static void recomputeIfDue(ClientLevel level, long time) {
        if (tooSoon(lastArcs, time, ARC_INTERVAL)) {
            return;
        }
        lastArcs = time;
        List<Arc> computed = new ArrayList<>(launchers.size());
        for (BlockPos pos : launchers) {
            // A position whose block entity is gone or is no longer a launcher is dropped here,
            // without waiting for the next rescan.
            if (level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher) {
                Arc arc = arcFor(level, launcher);
                if (arc != null) {
                    computed.add(arc);
                }
            }
        }
        arcs = computed;
    }

    /**
     * The path this launcher would send its shot along now, or null when it has no tension.
     *
     * <p>Unloaded launchers trace too, using the living flight.</p>
     */
    @Nullable
    private static Arc arcFor(ClientLevel level, SheepLauncherBlockEntity launcher) {
        int tension = launcher.tension();
        if (tension == 0) {
            return null; // no tension, no shot
        }
        LauncherAmmo ammo = launcher.ammoKind();
        // With no ammo kind the arc uses the living flight, so an empty launcher still shows a
        // path.
        LauncherAmmo.Flight flight = ammo == null ? LauncherAmmo.Flight.LIVING : ammo.flight();
        Vec3 direction = launcher.shownDirection(1.0f);
        Vec3 from = launcher.muzzlePos();
        LauncherAmmo.Step step = new LauncherAmmo.Step(from,
                direction.scale(SheepLauncherBlockEntity.speedFor(tension)));

        List<Vec3> path = new ArrayList<>();
        path.add(step.pos());
        // Wind is sampled once, at the muzzle.
        Vec3 push = flight.windPush(level, from);
        for (int i = 0; i < MAX_STEPS; i++) {
            Vec3 previous = step.pos();
            step = flight.advance(step, push);
            path.add(step.pos());
            // Checked before collision, so a shot leaving the bottom of the world ends without a
            // landing mark.
            if (step.pos().y < level.getMinBuildHeight()) {
                break; // fell out of the world
            }
            // The path ends where it first meets a block.
            Vec3 hit = firstSolid(level, previous, step.pos());
            if (hit != null) {
                // The landing is the first sample point inside a collision shape, up to a quarter
                // block past the surface.
                return new Arc(path, hit, launcher.armed());
            }
        }
        return new Arc(path, null, launcher.armed()); // no landing found
    }

    /**
     * Whether less than {@code interval} ticks have passed since {@code last}; never true before the first run.
     */
    private static boolean tooSoon(long last, long time, int interval) {
        // With interval 5 and last 100, time 104 is too soon and 105 is not.
        return last != Long.MIN_VALUE && time >= last && time - last < interval;
    }

    /**
     * Where a segment first meets a block's collision shape, in steps well under a block so a shot skimming a roof cannot
     * slip through.
     */
    @Nullable
    private static Vec3 firstSolid(ClientLevel level, Vec3 from, Vec3 to) {
        Vec3 leg = to.subtract(from);
        // A 1.1-block leg gives ceil(4.4) = 5 checks 0.22 apart, and a zero-length leg still gets
        // one. i starts at 1, so from itself is never tested.
        int steps = Math.max(1, (int) Math.ceil(leg.length() / 0.25));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.add(leg.scale(i / (double) steps));
            BlockPos block = BlockPos.containing(at);
            if (!level.getBlockState(block).getCollisionShape(level, block).isEmpty()) {
                return at;
            }
        }
        return null;
    }

    /**
     * Whether the held item covers the launcher at {@code pos}.
     */
    private static boolean inBattery(ClientLevel level, Player player, BlockPos pos) {
        ItemStack sight = sightIn(player);
        if (sight.isEmpty()) {
            return true; // no sight: the offhand wand shows every launcher
        }
        List<BlockPos> bound = ArtillerySightItem.boundLaunchers(sight);
        if (!bound.isEmpty()) {
            return bound.contains(pos); // bound launchers take precedence over the channel
        }
        SignalChannel channel = ArtillerySightItem.channelOn(level, sight);
        // An empty channel matches nothing, so a sight with neither bound launchers nor a channel
        // shows no launchers.
        return !channel.isEmpty() && channel.equals(SignalChannel.under(level, pos));
    }

    /**
     * A key for what the held item selects; empty when nothing held shows arcs.
     */
    private static String showing(Player player) {
        ItemStack sight = sightIn(player);
        if (!sight.isEmpty()) {
            List<BlockPos> bound = ArtillerySightItem.boundLaunchers(sight);
            if (!bound.isEmpty()) {
                // Bound positions enter the key in list order, so any rebinding changes the key
                // and forces an immediate rescan.
                StringBuilder key = new StringBuilder("launchers");
                for (BlockPos at : bound) {
                    key.append(':').append(at.asLong());
                }
                return key.toString();
            }
            BlockPos signal = ArtillerySightItem.boundSignal(sight);
            // For a signal-bound sight the key follows only the signal's position. A channel
            // change at that position shows up at the next 20-tick rescan.
            return signal == null ? "sight" : "signal:" + signal.asLong();
        }
        return offhandWand(player) ? "wand" : "";
    }

    private static ItemStack sightIn(Player player) {
        ItemStack main = player.getMainHandItem();
        // A sight in the main hand wins over one in the offhand.
        if (main.getItem() instanceof ArtillerySightItem) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        return off.getItem() instanceof ArtillerySightItem ? off : ItemStack.EMPTY;
    }

    private static boolean offhandWand(Player player) {
        ItemStack offhand = player.getOffhandItem();
        // Selector and tuner count only in the offhand; in the main hand they show nothing.
        return offhand.getItem() instanceof RaceSelectorItem || offhand.getItem() instanceof RaceTunerItem;
    }
}
