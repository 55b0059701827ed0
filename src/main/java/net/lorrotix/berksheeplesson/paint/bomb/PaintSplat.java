package net.lorrotix.berksheeplesson.paint.bomb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.paint.BrushTip;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasLook;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingSync;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.lorrotix.berksheeplesson.paint.glow.EntityGlow;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.paint.glow.GlowNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * <h2>What happens when a paint bomb goes off</h2>
 *
 * <p>The burst has a <b>strength</b> in blocks. One particle burst, one sound,
 * and one round of paint — each thing the bomb touches gets wet by how close
 * it sits to the heart of the burst.
 *
 * <p><b>Who answers.</b> For a paintable creature the server finds the nearest
 * player and asks their client, over {@link SplatMessages.Request}, where the
 * burst hit; the client answers with UV points, {@link SplatMessages.Result}.
 * The server writes the answer down. If no player is near, the creature is
 * splatted at random right away; if the answer does not come in time, the
 * random splat is done then.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class PaintSplat {

    private PaintSplat() {
    }

    /** Default strength. */
    public static final double RADIUS = 3.0;

    public static void burst(ServerLevel level, Vec3 at, int rgb, @Nullable Entity thrower) {
        burst(level, at, rgb, thrower, RADIUS);
    }

    public static void burst(ServerLevel level, Vec3 at, int rgb, @Nullable Entity thrower,
            double radius) {
        burst(level, at, rgb, thrower, radius, false);
    }

    public static void burst(ServerLevel level, Vec3 at, int rgb, @Nullable Entity thrower,
            double radius, boolean glow) {
        // Forces full alpha and keeps only the low 24 colour bits, so a high byte in rgb never
        // reaches the grids. For example, 0x12FF8800 becomes 0xFFFF8800.
        int solid = 0xFF000000 | (rgb & 0xFFFFFF);
        RandomSource random = level.random;

        // The query box is a cube reaching radius in every direction. The closeness check below
        // trims its corners, which sit further out than the radius.
        for (Entity entity : level.getEntities((Entity) null,
                new AABB(at, at).inflate(radius),
                e -> e.isAlive() && !e.isSpectator())) {
            // Distance is measured to the nearest point of the entity's box, not its centre, so a
            // large body that only grazes the burst still gets some paint.
            double closeness = closeness(entity.getBoundingBox(), at, radius);
            if (closeness <= 0.0) {
                continue;
            }
            // Sheep are recoloured plate by plate with a dye, not painted on a grid.
            if (entity instanceof BerkianSheep sheep) {
                repaintPlates(sheep, rgb);
            } else if (entity instanceof WallPainting painting) {
                // A wall picture is not a creature: it has a grid of its own.
                splatPainting(level, painting, at, solid, random);
            } else if (EntityPaint.paintable(entity) && !ask(level, entity, at, solid, (float) closeness, glow)) {
                // Reached only when ask found no player within 48 blocks. Otherwise the creature
                // is painted later, by answered or by the timeout in onServerTick.
                splatCreature(entity, solid, closeness, random, glow);
            }
        }
        // Blocks; see BlockSplats.
        BlockSplats.burst(level, at, rgb, radius);

        // Canvas blocks within the radius.
        int box = (int) Math.ceil(radius);
        // box = ceil(radius) covers every block whose centre can lie within radius + 0.5. For
        // example, radius 3.0 scans 7 × 7 × 7 = 343 positions.
        BlockPos.betweenClosedStream(BlockPos.containing(at).offset(-box, -box, -box),
                        BlockPos.containing(at).offset(box, box, box))
                .forEach(pos -> {
                    // The extra half block lets a canvas that reaches into the burst count even
                    // when its centre lies just outside it.
                    if (Vec3.atCenterOf(pos).distanceTo(at) > radius + 0.5) {
                        return;
                    }
                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (blockEntity instanceof CanvasBlockEntity canvas && !canvas.waxed()) {
                        splatCanvas(canvas, pos, at, solid, random, radius);
                    }
                });

        // Particles are sent to each nearby player directly, with the force flag set.
        DustParticleOptions dust = new DustParticleOptions(
                new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), 2.0f);
        // k scales the effects against the default strength. At radius 3.0, k = 1 and 60 dust
        // particles are sent; at 1.5, k = 0.5 and 30 are sent, but never fewer than 8.
        double k = radius / 3.0;
        for (ServerPlayer player : level.players()) {
            // Squared distances are compared, so no square root is taken per player.
            if (player.distanceToSqr(at) > 96 * 96) {
                continue; // a 96-block boom, not a world-wide cry
            }
            level.sendParticles(player, dust, true, at.x, at.y + 0.2, at.z,
                    Math.max(8, (int) (60 * k)), 1.2 * k, 0.6 * k, 1.2 * k, 0.0);
            level.sendParticles(player, ParticleTypes.ITEM_SLIME, true, at.x, at.y + 0.2, at.z,
                    Math.max(2, (int) (10 * k)), 0.6 * k, 0.3 * k, 0.6 * k, 0.1);
        }
        // Both sounds at once. The splash shrinks with the burst.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_BLOCK_BREAK,
                SoundSource.PLAYERS, (float) (1.2 * Math.min(1.0, k + 0.3)), (float) (0.7 + 0.5 * (1 - Math.min(1.0, k))));
        // The first sound rises in pitch as the burst shrinks: 0.7 at k ≥ 1 and 1.2 at k = 0. This
        // splash plays at 0.5 volume at k ≥ 1 and falls silent as k nears 0.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_SPLASH,
                SoundSource.PLAYERS, (float) (0.5 * Math.min(1.0, k)), 1.5f);
    }

    /** 1 at ground zero, falling to 0 at the edge of the burst. */
    private static double closeness(AABB box, Vec3 at, double radius) {
        // box.distanceToSqr is 0 when the point lies inside the box, so closeness is 1 there. For
        // example, at radius 3 a box 1.5 blocks away gets 0.5.
        double distance = Math.sqrt(box.distanceToSqr(at));
        return Math.max(0.0, 1.0 - distance / radius);
    }

    // ===== Creature splats =====

    /** A splat waiting on its answer. */
    private record Pending(UUID player, int entity, int solid, boolean glow, float closeness, long deadline,
            ResourceKey<Level> level) {
    }

    /**
     * An entry leaves either in answered or in onServerTick once its deadline passes, whichever
     * comes first, so each request is settled at most once.
     */
    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    private static int nextRequest;
    /**
     * At the standard 20 ticks per second this is 1.5 seconds.
     */
    private static final int ANSWER_TICKS = 30;

    /** Ask the client nearest the creature where the burst hit it; false when no player is near. */
    private static boolean ask(ServerLevel level, Entity entity, Vec3 at, int solid, float closeness, boolean glow) {
        ServerPlayer nearest = null;
        // Starting best at 48² means only players closer than 48 blocks are ever chosen. On a tie,
        // the first player met is kept.
        double best = 48 * 48;
        for (ServerPlayer player : level.players()) {
            double d = player.distanceToSqr(entity);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        if (nearest == null) {
            return false;
        }
        // Ids start at 1 and are shared by requests from every level.
        int id = ++nextRequest;
        // The deadline is in this level's game time. onServerTick compares it against the same
        // level's clock.
        PENDING.put(id, new Pending(nearest.getUUID(), entity.getId(), solid, glow, closeness,
                level.getGameTime() + ANSWER_TICKS, level.dimension()));
        ServerPlayer to = nearest;
        PaintNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> to), new SplatMessages.Request(id, entity.getId(),
                        at.x, at.y, at.z, closeness));
        return true;
    }

    /** The answer arrived: colour the patches the client picked. */
    static void answered(ServerPlayer player, SplatMessages.Result result) {
        // The entry is removed before any check. A rejected answer therefore also cancels the
        // timeout splat for that request.
        Pending pending = PENDING.remove(result.id());
        if (pending == null || !pending.player().equals(player.getUUID()) || pending.entity() != result.entity()) {
            return; // not asked, or late, or not from who was asked
        }
        // The answer only counts from a player still in the dimension the request was made in.
        if (!(player.level() instanceof ServerLevel level) || !level.dimension().equals(pending.level())) {
            return;
        }
        Entity target = level.getEntity(result.entity());
        // Width and height come from the client. PaintGrid.legal must accept them before a grid of
        // that size is built.
        if (target == null || !EntityPaint.paintable(target) || !PaintGrid.legal(result.width(), result.height())) {
            return;
        }
        RandomSource random = level.random;
        EntityPaint.PAINT.of(target).ifPresent(paint -> {
            // An existing grid keeps its own size. The client's width and height only shape a
            // fresh grid, and cellAt maps each UV onto the grid actually painted.
            PaintGrid grid = paint.grid() != null ? paint.grid() : new PaintGrid(result.width(), result.height());
            List<Integer> changed = new ArrayList<>();
            // Blot size follows grid width: 64 wide gives 1, and 128 gives 2.
            int size = Math.max(1, grid.width() / 64);
            for (float[] uv : result.pairs()) {
                if (uv[0] < 0 || uv[0] > 1 || uv[1] < 0 || uv[1] > 1) {
                    continue; // outside the texture; never trust the client further than that
                }
                int cell = grid.cellAt(uv[0], uv[1]);
                // The centre of the burst paints bigger blots than its edge.
                int r = size + (random.nextFloat() < pending.closeness() ? random.nextInt(size + 1) : 0);
                blot(grid, cell % grid.width(), cell / grid.width(), r, pending.solid(), random, changed);
            }
            if (changed.isEmpty()) {
                return;
            }
            paint.setGrid(grid);
            sendPatches(target, grid, changed);
            if (pending.glow()) {
                glowUp(target, grid, changed);
            }
        });
    }

    /** An answer that never comes must not leave a creature unpainted. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Most ticks have nothing pending, so they return here without walking the map.
        if (PENDING.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<Integer, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Pending pending = it.next().getValue();
            ServerLevel level = server.getLevel(pending.level());
            // If the level is no longer loaded, the entry is dropped with no splat.
            if (level == null) {
                it.remove();
                continue;
            }
            if (level.getGameTime() < pending.deadline()) {
                continue;
            }
            it.remove();
            Entity target = level.getEntity(pending.entity());
            if (target != null && EntityPaint.paintable(target)) {
                // The answer came too late, so a random splat stands in for it. If the entity is
                // gone, nothing is painted.
                splatCreature(target, pending.solid(), pending.closeness(), level.random, pending.glow());
            }
        }
    }

    /**
     * Stamp blots at random points of the creature's paint grid.
     */
    private static void splatCreature(Entity entity, int solid, double closeness,
            RandomSource random, boolean glow) {
        EntityPaint.PAINT.of(entity).ifPresent(paint -> {
            PaintGrid grid = paint.grid() != null ? paint.grid()
                    : new PaintGrid(64, 64);
            // More blots near the burst, a few far from it.
            int blots = 3 + (int) Math.round(closeness * 14);
            // Blot count runs from 3 at the edge to 17 at ground zero. On a 64-wide grid, size is
            // 2, so each blot's radius falls between 2 and 6.
            int size = Math.max(1, grid.width() / 32);
            List<Integer> changed = new ArrayList<>();
            for (int i = 0; i < blots; i++) {
                int cx = random.nextInt(grid.width());
                int cy = random.nextInt(grid.height());
                int r = size + random.nextInt(size * 2 + 1);
                blot(grid, cx, cy, r, solid, random, changed);
            }
            if (changed.isEmpty()) {
                return;
            }
            paint.setGrid(grid);
            sendPatches(entity, grid, changed);
            if (glow) {
                glowUp(entity, grid, changed);
            }
        });
    }

    /**
     * Raise the glow map over the blots: 100 where paint went on, then send the
     * changed cells to those tracking the entity.
     */
    private static void glowUp(Entity entity, PaintGrid grid, List<Integer> changed) {
        EntityGlow holder = EntityGlow.holder(entity);
        if (holder == null) {
            return; // not a body with a glow map
        }
        GlowMap map = holder.map();
        if (map == null) {
            // A fresh glow map takes the paint grid's size.
            map = new GlowMap(grid.width(), grid.height());
        }
        List<Integer> cells = new ArrayList<>();
        // A cell hit by several overlapping blots is recorded more than once, so duplicates are
        // dropped here.
        for (int cell : changed.stream().distinct().mapToInt(Integer::intValue).toArray()) {
            // Project the paint cell onto the glow map, which may have another size.
            int gx = cell % grid.width();
            int gy = cell / grid.width();
            // The cell centre is projected onto the glow map. For example, gx = 37 on a 64-wide
            // grid with a 16-wide map gives 37.5 × 16 / 64 = 9.375, which becomes 9. The min keeps
            // the result on the map.
            int mx = Math.min(map.width() - 1, (int) (((gx + 0.5) * map.width()) / grid.width()));
            int my = Math.min(map.height() - 1, (int) (((gy + 0.5) * map.height()) / grid.height()));
            int at = my * map.width() + mx;
            // Only cells that map.set reports as changed are sent.
            if (map.set(at, GlowMap.FULL)) {
                cells.add(at);
            }
        }
        if (cells.isEmpty()) {
            return;
        }
        // The map is stored on the holder before the patch goes out.
        holder.setMap(map);
        int[] ids = cells.stream().mapToInt(Integer::intValue).toArray();
        int[] values = new int[ids.length];
        Arrays.fill(values, GlowMap.FULL);
        GlowNetwork.patch(entity, map, ids, values);
    }

    /** Send a finished set of patches to everyone tracking the creature. */
    private static void sendPatches(Entity entity, PaintGrid grid, List<Integer> changed) {
        // One packet per 256 patches, not one for the whole burst.
        int[] cells = changed.stream().distinct().mapToInt(Integer::intValue).toArray();
        int[] colours = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Colours are read after every blot is stamped, so each cell sends its final colour.
            colours[i] = grid.at(cells[i]);
        }
        // For example, 600 cells go out as three packets of 256, 256 and 88.
        for (int from = 0; from < cells.length; from += 256) {
            int to = Math.min(cells.length, from + 256);
            PaintNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                    new PaintNetwork.Patch(
                            entity.getId(), grid.width(), grid.height(),
                            Arrays.copyOfRange(cells, from, to),
                            Arrays.copyOfRange(colours, from, to)));
        }
    }

    /**
     * Paint a ragged disc of radius {@code r} around a cell at full strength,
     * recording every cell that changed.
     */
    private static void blot(PaintGrid grid, int cx, int cy, int r, int solid, RandomSource random,
            List<Integer> changed) {
        // The loop reaches one cell beyond r, because the ragged threshold below can accept
        // distances up to r + 1.2.
        for (int dy = -r - 1; dy <= r + 1; dy++) {
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                // Cells off the grid are skipped, so a blot near an edge is clipped, not wrapped.
                if (x < 0 || y < 0 || x >= grid.width() || y >= grid.height()) {
                    continue;
                }
                // A ragged edge, not a disc carved with a compass.
                double d = Math.sqrt(dx * dx + dy * dy);
                // A fresh random draw for each cell gives every blot a different rim. It also
                // advances the shared random once per cell in range.
                if (d > r + random.nextDouble() * 1.2) {
                    continue;
                }
                int cell = y * grid.width() + x;
                if (grid.set(cell,
                        BrushTip.paint(grid.at(cell), solid, 1.0f))) {
                    changed.add(cell);
                }
            }
        }
    }

    // ===== Repaint and render =====

    private static void repaintPlates(BerkianSheep sheep, int rgb) {
        // Only plates that already carry a colour are repainted, all with the same nearest dye.
        DyeColor nearest = nearestPaint(rgb);
        for (WoolArea plate : WoolArea.PATCHES) {
            if (sheep.colourOf(plate) != null) {
                sheep.setColour(plate, nearest);
            }
        }
    }

    /**
     * The closest dye colour to a paint colour, compared against each dye's
     * paint shade from {@link PaintGrid#colourOf}.
     */
    public static DyeColor nearestPaint(int rgb) {
        DyeColor best = DyeColor.WHITE;
        double bestDistance = Double.MAX_VALUE;
        // The first dye always beats Double.MAX_VALUE, so WHITE is returned only if it is truly
        // nearest. On a tie, the earlier dye in DyeColor order wins.
        for (DyeColor dye : DyeColor.values()) {
            int c = PaintGrid.colourOf(dye);
            double dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            double dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            double db = (c & 0xFF) - (rgb & 0xFF);
            // A weighted distance: green carries the eye.
            double distance = dr * dr * 0.3 + dg * dg * 0.59 + db * db * 0.11;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = dye;
            }
        }
        return best;
    }

    /**
     * Wet a decoration canvas: every face gets a few blots, fewer the further
     * the block is from the burst.
     */
    private static void splatCanvas(CanvasBlockEntity canvas, BlockPos pos, Vec3 at, int solid,
            RandomSource random, double radius) {
        // Dividing by radius + 0.5 matches the scan cutoff. A canvas right at the cutoff gets
        // closeness 0 but still takes one blot.
        double closeness = Math.max(0.0, 1.0 - Vec3.atCenterOf(pos).distanceTo(at) / (radius + 0.5));
        // All six faces are painted, whether or not they face the burst.
        for (Direction side : Direction.values()) {
            PaintGrid grid = canvas.face(side);
            if (grid == null) {
                // A missing face starts as a blank 16 × 16 grid. It is stored only if some blot
                // changed it.
                grid = new PaintGrid(CanvasLook.SIDE, CanvasLook.SIDE);
            }
            List<Integer> changed = new ArrayList<>();
            // A handful of blots, fewer toward the rim.
            int blots = 1 + (int) Math.round(closeness * 5);
            for (int i = 0; i < blots; i++) {
                // Centres range over 0–15 on the assumed 16-wide face, and blot radius is 1 to 3.
                blot(grid, random.nextInt(CanvasLook.SIDE), random.nextInt(CanvasLook.SIDE), 1 + random.nextInt(3), solid, random, changed);
            }
            if (!changed.isEmpty()) {
                canvas.setFace(side, grid);
            }
        }
    }

    /**
     * Wet a wall picture: blots land around the point of the picture nearest
     * the burst.
     */
    private static void splatPainting(ServerLevel level, WallPainting painting, Vec3 at,
            int solid, RandomSource random) {
        if (painting.waxed()) {
            return; // waxed pictures are kept
        }
        PaintGrid grid = PaintingStore.get(level.getServer(), painting.picture());
        if (grid == null) {
            return; // no such picture — nothing to soil
        }
        // The hit point in the picture's own pixels: along the wall by `right`,
        // and down from the top edge.
        Direction right = painting.right();
        AABB box = painting.getBoundingBox();
        // left is the picture's starting edge along the wall. It is the minimum coordinate when
        // right points toward positive X or Z, and the maximum otherwise.
        double left = right.getStepX() + right.getStepZ() > 0
                ? (right.getAxis() == Direction.Axis.X ? box.minX : box.minZ)
                : (right.getAxis() == Direction.Axis.X ? box.maxX : box.maxZ);
        double along = right.getAxis() == Direction.Axis.X ? at.x : at.z;
        int sign = right.getStepX() + right.getStepZ();
        // sign makes px grow in the right direction, at 16 pixels per block. For example, with
        // right = EAST, box.minX = 10.0 and at.x = 10.75, px = 12.
        int px = (int) Math.floor((along - left) * sign * PaintingStore.PIXELS);
        // Image rows run down from the top, so a hit at box.minY lands on row height − 1.
        int py = grid.height() - 1 - (int) Math.floor((at.y - box.minY) * PaintingStore.PIXELS);

        List<Integer> changed = new ArrayList<>();
        // Between 8 and 12 blots land within ±8 pixels of the hit, with radius 2 to 5. Parts that
        // fall off the picture are clipped by blot.
        int blots = 8 + random.nextInt(5);
        for (int i = 0; i < blots; i++) {
            int spread = 8;
            blot(grid, px + random.nextInt(spread * 2 + 1) - spread,
                    py + random.nextInt(spread * 2 + 1) - spread, 2 + random.nextInt(4),
                    solid, random, changed);
        }
        if (changed.isEmpty()) {
            return;
        }
        // The grid is saved to the store before the change is synced.
        PaintingStore.set(level.getServer(), painting.picture(), grid);
        int[] cells = changed.stream().distinct().mapToInt(Integer::intValue).toArray();
        int[] colours = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            colours[i] = grid.at(cells[i]);
        }
        PaintingSync.changed(painting,
                grid.width(), grid.height(), cells, colours);
    }
}
