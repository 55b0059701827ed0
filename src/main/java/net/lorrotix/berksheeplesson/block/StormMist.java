package net.lorrotix.berksheeplesson.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The storm. During a thunderstorm, {@link ModBlocks#AIR_TRACK mist} above the solid
 * floor becomes {@link ModBlocks#CHARGED_MIST charged}; when the storm ends it settles
 * back to plain mist. Living entities that stay inside a storm block are struck by a
 * bolt drawn in particles.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class StormMist {
  /** Storm cloud or charged mist. */
  public static boolean isStorm(BlockState state) {
    // Charged mist counts as storm as well as storm cloud, so an entity standing in either kind is
    // counted toward a strike.
    return state.is(ModBlocks.STORM_CLOUD.get()) || state.is(ModBlocks.CHARGED_MIST.get());
  }

  /** Largest body one flood fill collects. */
  static final int MOST = 4096;

  static boolean isMist(BlockState state) {
    return state.is(ModBlocks.AIR_TRACK.get());
  }

  /** Blocks that take part in random ticks: only the two mist kinds. */
  static boolean ticks(Block block) {
    return block == ModBlocks.AIR_TRACK.get() || block == ModBlocks.CHARGED_MIST.get();
  }

  /** Mist charges while it thunders; charged mist turns back to mist once the storm is over. */
  static void randomTick(BlockState state, ServerLevel level, BlockPos pos) {
    if (isMist(state) && level.isThundering()) {
      charge(level, pos);
    } else if (state.is(ModBlocks.CHARGED_MIST.get()) && !level.isThundering()) {
      // A null filter converts every block of the charged body back to mist, whatever the floor
      // height.
      swap(level, body(level, pos, s -> s.is(ModBlocks.CHARGED_MIST.get())), ModBlocks.AIR_TRACK.get(), null);
    }
  }

  /** Charges the mist body above each column's solid floor, with one floor-height cache. */
  private static void charge(ServerLevel level, BlockPos pos) {
    List<BlockPos> mist = body(level, pos, StormMist::isMist);
    Map<Long, Integer> roofs = new HashMap<>();
    // Only mist strictly above its column's floor charges. The roofs map lives for this one pass,
    // so each column is scanned once however many body blocks share it.
    swap(level, mist, ModBlocks.CHARGED_MIST.get(), at -> at.getY() > roof(level, at, roofs));
  }

  /** The whole contiguous body of {@code member} blocks around {@code from}, capped at {@code MOST}. */
  private static List<BlockPos> body(ServerLevel level, BlockPos from, Predicate<BlockState> member) {
    List<BlockPos> out = new ArrayList<>();
    Set<BlockPos> seen = new HashSet<>();
    ArrayDeque<BlockPos> queue = new ArrayDeque<>();
    seen.add(from);
    queue.add(from);
    // The fill stops once MOST members are collected, even if queued positions remain, so a larger
    // body is only partly converted.
    while (!queue.isEmpty() && out.size() < MOST) {
      BlockPos at = queue.poll();
      if (!level.isLoaded(at) || !member.test(level.getBlockState(at))) {
        continue; // unloaded positions are skipped so the fill never loads chunks
      }
      out.add(at);
      for (Direction d : Direction.values()) {
        BlockPos next = at.relative(d);
        // Every probed position, member or not, enters seen, so each position is queued and tested
        // at most once.
        if (seen.add(next)) {
          queue.add(next);
        }
      }
    }
    return out;
  }

  /** Converts member blocks to {@code to}, keeping each one's facing; one state lookup
   *  per block. */
  private static void swap(ServerLevel level, List<BlockPos> blocks, Block to, Predicate<BlockPos> which) {
    for (BlockPos at : blocks) {
      if (which != null && !which.test(at)) { continue; }
      BlockState was = level.getBlockState(at);
      BlockState now = to.defaultBlockState();
      if (was.hasProperty(TrackBlock.FACING) && now.hasProperty(TrackBlock.FACING)) {
        now = now.setValue(TrackBlock.FACING, was.getValue(TrackBlock.FACING));
      }
      // UPDATE_CLIENTS sends the change to clients without neighbour updates.
      level.setBlock(at, now, Block.UPDATE_CLIENTS);
    }
  }

  /** The y of the highest solid block in a column (mist and storm don't count), cached
   *  per column for one pass. */
  private static int roof(ServerLevel level, BlockPos at, Map<Long, Integer> cache) {
    // Packs x into the high 32 bits and z into the low 32. The mask stops a negative z from
    // sign-extending over x: x=1, z=-1 gives 0x00000001FFFFFFFF.
    long key = ((long) at.getX()) << 32 | (at.getZ() & 0xffffffffL);
    Integer known = cache.get(key);
    if (known != null) {
      return known;
    }
    int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, at.getX(), at.getZ());
    BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(at.getX(), top, at.getZ());
    // With no solid block found, the floor sits below the build range, so every mist block in the
    // column charges.
    int found = level.getMinBuildHeight() - 1;
    // The loop ends above the minimum build height, so the bottom layer is never examined.
    for (int y = top; y > level.getMinBuildHeight(); y--) {
      BlockState state = level.getBlockState(probe.setY(y));
      if (!state.isAir() && !isMist(state) && !isStorm(state)) {
        found = y;
        break;
      }
    }
    cache.put(key, found);
    return found;
  }

  // ---- being struck: a bolt after staying inside a storm block for a while -------------------

  private static final int STRIKE_AFTER = 300;
  private static final String COUNT = "berksheepmod_storm_ticks";
  private static final int REACH = 10;
  private static final float MOST_DAMAGE = 40.0F;

  @SubscribeEvent
  public static void onLivingTick(EntityTickEvent.Pre event) {
    if (!(event.getEntity() instanceof LivingEntity entity)) {
      return;
    }
    if (!(entity.level() instanceof ServerLevel level) || !entity.isAlive()) {
      return;
    }
    if (entity instanceof Player player && player.isSpectator()) {
      return;
    }
    // Only storm blocks harm; plain mist is harmless.
    BlockPos inside = stormBlockIn(level, entity.getBoundingBox());
    CompoundTag data = entity.getPersistentData();
    if (inside == null) {
      // Leaving all storm blocks resets the count, so a strike needs an unbroken stay.
      if (data.contains(COUNT)) {
        data.remove(COUNT);
      }
      return;
    }
    // getInt gives 0 for a missing key. The first tick inside stores 1, and a strike lands on the
    // 300th straight tick, then every 300 ticks after that.
    int count = data.getInt(COUNT) + 1;
    if (count >= STRIKE_AFTER) {
      strike(level, entity, inside);
      count = 0;
    }
    data.putInt(COUNT, count);
  }

  /** The first storm block overlapping this box, or null. */
  private static BlockPos stormBlockIn(ServerLevel level, AABB box) {
    for (BlockPos at : BlockPos.betweenClosed(
        Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
        Mth.floor(box.maxX - 0.0001), Mth.floor(box.maxY - 0.0001), Mth.floor(box.maxZ - 0.0001))) {
      if (isStorm(level.getBlockState(at))) {
        // betweenClosed hands out one reused mutable position, so the match is copied.
        return at.immutable();
      }
    }
    return null;
  }

  /**
   * Damage by cloud size: at least 1, a third of the size up to 15 blocks, then rising
   * from 5 and capped at {@code MOST_DAMAGE}.
   */
  static float damage(int size) {
    // Worked numbers: size 3 gives 1, size 15 gives 5, size 150 gives 30. The cap of 40 is reached
    // at size 204.
    if (size <= 15) {
      return Math.max(1.0F, size / 3.0F);
    }
    return Math.min(MOST_DAMAGE, 5.0F + (size - 15) * 25.0F / 135.0F);
  }

  /** A bolt through the cloud: damage scaled by its size, a thunderclap at the bolt, a
   *  snap to the ear at the target. */
  private static void strike(ServerLevel level, LivingEntity target, BlockPos inside) {
    List<BlockPos> cloud = body(level, inside, StormMist::isStorm);
    Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
    // Any block in reach scores at least zero, because its distance is never less than its height
    // gap, so it beats -1. The block the entity is in is used only when nothing is in reach.
    BlockPos from = inside;
    double best = -1;
    for (BlockPos at : cloud) {
      double d = Math.sqrt(at.distToCenterSqr(to));
      if (d > REACH) { continue; } // keep the bolt within striking distance, however big the storm
      // Prefer the farthest, highest cloud block in reach.
      double score = d + 0.5 * (at.getY() - to.y);
      if (score > best) {
        best = score;
        from = at;
      }
    }
    Vec3 start = Vec3.atCenterOf(from);
    target.hurt(level.damageSources().lightningBolt(), damage(cloud.size()));
    target.igniteForSeconds(3);
    level.playSound(null, start.x, start.y, start.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
        SoundSource.WEATHER, 2.0F + cloud.size() / 100.0F, 0.9F + level.random.nextFloat() * 0.2F);
    level.playSound(null, to.x, to.y, to.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
        SoundSource.WEATHER, 1.5F, 1.0F);
    BOLTS.add(new Bolt(level, path(start, to, level.random)));
  }
  /** Where the bolt travels: jittered corners from start to target, filled in with
   *  points a quarter block apart. */
  private static List<Vec3> path(Vec3 from, Vec3 to, RandomSource random) {
    List<Vec3> corners = new ArrayList<>();
    Vec3 along = to.subtract(from);
    double length = along.length();
    // At least three segments, about 1.2 per block: a 10-block bolt has 12.
    int kinks = Math.max(3, (int) (length * 1.2));
    for (int i = 0; i <= kinks; i++) {
      double t = (double) i / kinks;
      double jitter = (i == 0 || i == kinks) ? 0.0 : 0.6; // the two ends stay put
      corners.add(from.add(along.scale(t)).add(
          (random.nextDouble() - 0.5) * 2 * jitter,
          (random.nextDouble() - 0.5) * 2 * jitter,
          (random.nextDouble() - 0.5) * 2 * jitter));
    }
    List<Vec3> points = new ArrayList<>();
    for (int i = 0; i < corners.size() - 1; i++) {
      Vec3 a = corners.get(i);
      Vec3 b = corners.get(i + 1);
      // Four points per block of segment, and never fewer than one.
      int steps = Math.max(1, (int) (a.distanceTo(b) * 4));
      for (int s = 0; s < steps; s++) {
        // Each segment leaves out its far corner, which starts the next one. The target point is
        // appended once at the end.
        points.add(a.lerp(b, (double) s / steps));
      }
    }
    points.add(to);
    return points;
  }

  /** Bolts still being drawn. */
  private static final List<Bolt> BOLTS = new ArrayList<>();

  /** One bolt drawn over a few ticks: sparks grow along the path, then flicker, with a
   *  flash at the end of the path. */
  private static final class Bolt {
    static final int GROW = 3;   // ticks spent extending out
    static final int LIFE = 7;   // total ticks before it is gone
    final ServerLevel level;
    final List<Vec3> points;
    int age;

    Bolt(ServerLevel level, List<Vec3> points) {
      this.level = level;
      this.points = points;
    }

    /** One tick of the bolt; false when it has finished. */
    boolean draw() {
      // The path appears in thirds: with 40 points, ages 0, 1 and 2 show 14, 27 and 40.
      int shown = age < GROW ? (int) Math.ceil(points.size() * (age + 1) / (double) GROW)
          : points.size();
      // After growing, odd ages (3 and 5) drop every other point. Even ages show the whole path.
      boolean flicker = age >= GROW && (age % 2) == 1;
      for (int i = 0; i < shown; i++) {
        if (flicker && (i % 2) == 0) {
          continue;
        }
        Vec3 p = points.get(i);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        if (i % 3 == 0) {
          level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
      }
      if (age == GROW) {
        Vec3 end = points.get(points.size() - 1);
        level.sendParticles(ParticleTypes.FLASH, end.x, end.y, end.z, 1, 0.0, 0.0, 0.0, 0.0);
      }
      // draw runs for ages 0 to 6, then reports the bolt finished.
      return ++age < LIFE;
    }
  }

  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post event) {
    if (BOLTS.isEmpty()) {
      return;
    }
    Iterator<Bolt> it = BOLTS.iterator();
    while (it.hasNext()) {
      // Finished bolts are removed through the iterator while the list is being walked.
      if (!it.next().draw()) {
        it.remove();
      }
    }
  }

  private StormMist() {}
}
