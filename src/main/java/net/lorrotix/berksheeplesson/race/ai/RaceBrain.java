package net.lorrotix.berksheeplesson.race.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.DragonTargetBlock;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.carry.CarryOffsets;
import net.lorrotix.berksheeplesson.carry.ThrownFall;
import net.lorrotix.berksheeplesson.entity.NaturalBlackSheep;
import net.lorrotix.berksheeplesson.race.Races;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One racer's decision making during a live race: where it heads each think,
 * whether that is a sheep to catch, a rival to steal from, a net to drop a
 * sheep into, a target to strike, or the next gate.
 */
public final class RaceBrain {
  private RaceBrain() {
  }

  /** How far a carrier looks for a loose sheep. */
  private static final double SHEEP_REACH = 44;
  /** How far a carrier goes after a rival carrying a sheep it holds no grudge against. */
  private static final double STEAL_REACH = 14;
  /** How far away a net may be for a carrier to take its sheep there. */
  private static final double NET_REACH = 96;
  /** How far away a target may be for a detour to it. */
  private static final double TARGET_REACH = 22;
  /** How close it must pass to a sheep to take it. */
  private static final double CATCH = 3.5;
  /** How close it must pass to a rival to steal its sheep. */
  private static final double SNATCH = 4.5;

  /** How close it must pass to a target to strike it. */
  private static final double STRIKE = 4.5;

  /** Ticks a racer is safe from having its sheep stolen, counted from its entry in {@link #STOLE_AT}. */
  private static final long STEAL_GRACE = 100;

  /** racer → game time its steal protection counts from. */
  private static final Map<UUID, Long> STOLE_AT = new HashMap<>();

  /**
   * racer → where it stood at its previous think. Measuring the closest
   * approach to the segment between two thinks lets a racer that passed
   * close between them still catch or strike.
   */
  private static final Map<UUID, Vec3> WAS_AT = new HashMap<>();

  /** How close, across, a flyer must be to the net to drop its sheep. */
  private static final double DROP_RANGE = 16;
  /** How far above the top of the net a flyer must be to drop its sheep. */
  private static final double DROP_ABOVE = 2;
  /** Vertical speed a sheep dropped from above is released with. */
  private static final double RELEASE_FALL = -0.1;

  /** How far a carrier looks for a black sheep. */
  private static final double BLACK_REACH = 96;

  /** How far a flying carrier looks for a sheep in flight. */
  private static final double AIR_REACH = 56;
  /** How many ticks ahead a sheep's flight is predicted. */
  private static final int AIR_LOOK = 70;

  /**
   * Sentinel from {@link #chaseBlack} and {@link #interceptAirborne}: the
   * racer caught a sheep. Told apart from null (nothing to chase) by NaN
   * because a Vec3 has no other invalid state.
   */
  private static final Vec3 CAUGHT = new Vec3(Double.NaN, 0, 0);

  /**
   * Where the racer should head this think, or null when it is not racing in
   * a running race.
   */
  @Nullable
  public static Vec3 think(ServerLevel level, BlockPos horn, Mob racer, RacePilot pilot, List<BlockPos> targets,
      List<AABB> nets, @Nullable UUID grudge) {
    UUID id = racer.getUUID();
    Optional<Races.Running> found = Races.raceOf(level, id);
    if (found.isEmpty()) {
      return null;
    }
    Races.Running race = found.get();
    if (race.isOver() || race.hasFinished(id) || race.isOut(id)) {
      return null;
    }
    Vec3 pos = racer.position();
    // Records where the racer stands now for the next think and returns where it stood at the
    // previous one. On its first think that is null, and catches and strikes then go by the
    // current distance alone.
    Vec3 wasAt = WAS_AT.put(id, pos);
    Vec3 gate = race.nextGateCentre(id).orElse(null);
    // A type marked as a carrier but with no slots never chases, steals or catches a sheep.
    boolean carrier = CarryOffsets.isCarrier(racer.getType()) && CarryOffsets.slotCount(racer.getType()) > 0;
    if (pilot.mayAttack(racer)) {
      List<Entity> rivals = new ArrayList<>();
      Set<UUID> ahead = new HashSet<>();
      Map<UUID, Integer> points = new HashMap<>();
      int mine = race.pointsTenths(id);
      for (UUID other : race.racers()) {
        if (other.equals(id) || race.hasFinished(other) || race.isOut(other)) {
          continue;
        }
        Entity e = level.getEntity(other);
        // Only rivals within 40 blocks reach the attack, and only their points are filled in;
        // pointsOf reads the rest as 0.
        if (e == null || e.distanceTo(racer) > 40) {
          continue;
        }
        rivals.add(e);
        int theirs = race.pointsTenths(other);
        points.put(other, theirs);
        if (theirs > mine) {
          ahead.add(other);
        }
      }
      pilot.attack(level, racer, new RacePilot.Rivals(rivals, ahead, grudge, points, mine));
    }
    // A black sheep comes first while there is room to carry it.
    if (carrier && (!CarryHandler.isCarrying(racer) || CarryHandler.hasRoom(racer))) {
      Vec3 going = chaseBlack(level, racer, pilot, race, nets, wasAt, pos);
      if (going != null) {
        // A catch this think sends the racer straight on toward its next gate.
        return going.equals(CAUGHT) ? gate : going;
      }
    }
    // Carrying: take the sheep to the nearest net.
    if (carrier && CarryHandler.isCarrying(racer)) {
      AABB best = null;
      // Starting at NET_REACH ignores nets more than 96 blocks away across. With none nearer, a
      // carrying racer keeps to its gate.
      double bestDist = NET_REACH;
      for (AABB net : nets) {
        double d = horizontal(pos, net.getCenter());
        if (d < bestDist) {
          bestDist = d;
          best = net;
        }
      }
      if (best == null) {
        return gate;
      }
      return pilot.medium(racer) == RacePilot.Medium.AIR ? dropFromAbove(level, racer, best)
          : dropFromBeside(level, racer, best);
    }
    if (carrier && pilot.medium(racer) == RacePilot.Medium.AIR) {
      Vec3 going = interceptAirborne(level, racer, pilot, race, nets, wasAt, pos, false, AIR_REACH);
      if (going != null) {
        return going.equals(CAUGHT) ? gate : going;
      }
    }
    // Go after a rival that carries a sheep, further for the one holding the grudge.
    if (carrier) {
      // The search box grows to 22 whenever any grudge is held. The distance check below still
      // holds every other rival to STEAL_REACH.
      for (Entity e : level.getEntities(racer, racer.getBoundingBox().inflate(grudge != null ? 22.0 : STEAL_REACH),
          c -> c instanceof LivingEntity && race.isRacer(c.getUUID()) && !race.hasFinished(c.getUUID()))) {
        LivingEntity rival = (LivingEntity) e;
        if (!CarryHandler.isCarrying(rival)) {
          continue;
        }
        Long stoleAt = STOLE_AT.get(rival.getUUID());
        // An entry may lie in the future. After a steal it is set graceAfterCatch ticks ahead, so
        // protection lasts STEAL_GRACE plus that, e.g. 100 + 40 = 140 ticks.
        if (stoleAt != null && level.getGameTime() - stoleAt < STEAL_GRACE) {
          continue;
        }
        if (!rival.getUUID().equals(grudge) && racer.distanceTo(rival) > STEAL_REACH) {
          continue;
        }
        if (!RaceMovers.canReach(racer, rival.position())) {
          continue;
        }
        if (closest(rival.position(), racer.distanceTo(rival), wasAt, pos) < SNATCH) {
          RacePilot theirs = RaceMovers.pilotOf(rival);
          double resist = theirs != null ? theirs.stealResist(rival) : 0;
          // With resist 0 no random draw is made and the steal always goes through; 1 or more
          // always fends it off.
          if (resist > 0 && level.getRandom().nextDouble() < resist) {
            // Fended off: the rival is safe for a while.
            STOLE_AT.put(rival.getUUID(), level.getGameTime());
            level.sendParticles(ParticleTypes.CRIT, rival.getX(), rival.getY() + 1, rival.getZ(), 12,
                0.6, 0.6, 0.6, 0.1);
            // Leaving the rival search here lets the racer go on to loose sheep and targets in the
            // same think.
            break;
          }
          CarryHandler.stealFrom(rival, racer);
          if (CarryHandler.isCarrying(racer)) {
            // Protection is only granted when the steal left the racer carrying.
            STOLE_AT.put(id, level.getGameTime() + pilot.graceAfterCatch(level, racer));
          }
          break;
        }
        // The first qualifying rival in entity order is chased, not the nearest, aimed four ticks
        // ahead of its current motion.
        return rival.position().add(rival.getDeltaMovement().scale(4));
      }
    }
    // Go for the nearest loose sheep worth the detour.
    if (carrier) {
      Entity sheep = null;
      double sheepDist = SHEEP_REACH;
      // Candidates are loose, unscored sheep that belong to this race or are in flight, and are
      // not over or beside a net. A sheep just delivered is therefore not pulled back out.
      for (Entity e : level.getEntities(racer, racer.getBoundingBox().inflate(SHEEP_REACH),
          c -> c instanceof LivingEntity && !(c instanceof Player) && !race.isRacer(c.getUUID())
              && c.isAlive() && !CarryHandler.isHeld(c) && !race.isScored(c.getUUID())
              && (race.isProp(c.getUUID()) || ThrownFall.inFlight(c)) && !overNet(c.position(), nets))) {
        double d = racer.distanceTo(e);
        if (d < sheepDist && worthIt(pos, e.position(), gate) && RaceMovers.canReach(racer, e.position())) {
          sheepDist = d;
          sheep = e;
        }
      }
      if (sheep != null) {
        double reach = CATCH + racer.getBbWidth() / 2 + pilot.catchReach(racer);
        double passed = closest(sheep.position(), sheepDist, wasAt, pos);
        if (passed < reach && CarryHandler.catchOnto(racer, sheep)) {
          race.addProp(sheep.getUUID());
          // Back-dating by STEAL_GRACE leaves protection of exactly graceAfterCatch ticks from the
          // catch, which is none with the default 0.
          STOLE_AT.put(id, level.getGameTime() - STEAL_GRACE + pilot.graceAfterCatch(level, racer));
          return gate;
        }
        // Aimed three ticks ahead of the sheep's motion and one block up.
        return sheep.position().add(sheep.getDeltaMovement().scale(3)).add(0, 1, 0);
      }
    }
    // Strike targets in reach, from afar where the pilot allows it.
    double strikeFrom = pilot.strikeFrom(racer);
    for (BlockPos t : targets) {
      if (Races.targetTaken(level, horn, t)) {
        continue;
      }
      Vec3 at = Vec3.atCenterOf(t);
      double d = pos.distanceTo(at);
      // The detour reach widens with strikeFrom: at strikeFrom 30, targets up to 42 blocks away
      // are considered.
      if (d > Math.max(TARGET_REACH, strikeFrom + 12) || !worthIt(pos, at, gate)) {
        continue;
      }
      // A strike from afar does not change the heading. The loop moves on, so several targets can
      // be struck in one think.
      if (strikeFrom > 0 && d <= strikeFrom && targetInSight(level, racer, t)) {
        pilot.strikeFromAfar(level, racer, at);
        DragonTargetBlock.struck(level, t, racer, 1.5, 20);
        continue;
      }
      if (!RaceMovers.canReach(racer, at)) {
        continue;
      }
      if (closest(at, d, wasAt, pos) < STRIKE + racer.getBbWidth() / 2) {
        pilot.strikeEffect(level, racer, at);
        DragonTargetBlock.struck(level, t, racer, Math.max(0.5, racer.getDeltaMovement().length()), 20);
        continue;
      }
      // The first target still standing and worth the detour decides the heading, two blocks above
      // its centre.
      return at.add(0, 2, 0);
    }
    return gate;
  }

  /** A flyer heads above the net and drops its sheep once it is close and high enough. */
  private static Vec3 dropFromAbove(ServerLevel level, Mob racer, AABB net) {
    Vec3 pos = racer.position();
    // The aim is five blocks above the net top, but the drop comes once the racer is more than
    // DROP_ABOVE above it, so a flyer still climbing can already let go.
    Vec3 over = new Vec3(net.getCenter().x, net.maxY + 5, net.getCenter().z);
    double across = horizontal(pos, over);
    if (across < DROP_RANGE && pos.y > net.maxY + DROP_ABOVE) {
      UUID carried = CarryHandler.carriedBy(racer);
      Entity sheep = carried == null ? null : level.getEntity(carried);
      if (sheep != null) {
        ThrownFall.markDiveBomb(sheep);
      }
      // The launch is worked out from the current position so the sheep lands on the net's middle,
      // not under the racer.
      CarryHandler.launch(racer, aimedDrop(pos, net));
    }
    return over;
  }

  /**
   * The launch that lands a sheep released at {@code pos} on the middle of the
   * net, simulating its fall under drag and gravity.
   */
  private static Vec3 aimedDrop(Vec3 pos, AABB net) {
    double y = pos.y;
    double fall = RELEASE_FALL;
    double carry = 0;
    double keep = 1;
    // Steps the fall as the sheep falls: add speed, then gravity 0.06 and drag 0.98. carry sums
    // the 0.91 drag per tick across, i.e. blocks covered per unit of starting speed. After three
    // ticks carry is 1 + 0.91 + 0.8281 = 2.7381, and it never passes 1 / 0.09, about 11.1.
    for (int tick = 0; tick < 200 && y > net.maxY; tick++) {
      carry += keep;
      keep *= 0.91;
      y += fall;
      fall = (fall - 0.06) * 0.98;
    }
    Vec3 flat = new Vec3(net.getCenter().x - pos.x, 0, net.getCenter().z - pos.z);
    // Dividing the offset by carry gives the starting speed that covers it. The floor of 1 keeps a
    // release at or below the net top, where carry is 0, from dividing by zero.
    return flat.scale(1.0 / Math.max(1.0, carry)).add(0, RELEASE_FALL, 0);
  }

  /** The closest the racer came to {@code at}, now or on its way since the previous think. */
  private static double closest(Vec3 at, double now, @Nullable Vec3 wasAt, Vec3 pos) {
    return wasAt == null ? now : Math.min(now, offSegment(at, wasAt, pos));
  }

  /**
   * Goes for the nearest black sheep: {@link #CAUGHT} once caught, where to
   * head while chasing, or null when there is none.
   */
  @Nullable
  private static Vec3 chaseBlack(ServerLevel level, Mob racer, RacePilot pilot, Races.Running race, List<AABB> nets,
      @Nullable Vec3 wasAt, Vec3 pos) {
    if (pilot.medium(racer) == RacePilot.Medium.AIR) {
      Vec3 going = interceptAirborne(level, racer, pilot, race, nets, wasAt, pos, true, BLACK_REACH);
      if (going != null) {
        return going;
      }
    }
    Entity black = null;
    double nearest = BLACK_REACH;
    for (Entity e : level.getEntities(racer, racer.getBoundingBox().inflate(BLACK_REACH),
        c -> c instanceof NaturalBlackSheep && c.isAlive() && !race.isRacer(c.getUUID())
            && !CarryHandler.isHeld(c) && !race.isScored(c.getUUID()) && race.isProp(c.getUUID())
            && !overNet(c.position(), nets))) {
      double d = racer.distanceTo(e);
      if (d < nearest && RaceMovers.canReach(racer, e.position())) {
        nearest = d;
        black = e;
      }
    }
    if (black == null) {
      return null;
    }
    if (closest(black.position(), nearest, wasAt, pos) < CATCH + racer.getBbWidth() / 2 + pilot.catchReach(racer)
        && CarryHandler.catchOnto(racer, black)) {
      race.addProp(black.getUUID());
      STOLE_AT.put(racer.getUUID(), level.getGameTime() - STEAL_GRACE + pilot.graceAfterCatch(level, racer));
      return CAUGHT;
    }
    return black.position().add(0, 1, 0);
  }

  /**
   * Goes for a sheep in flight: {@link #CAUGHT} once one is caught, otherwise
   * where the racer can meet one, or else where the soonest one lands. Null
   * when nothing is in flight.
   */
  @Nullable
  private static Vec3 interceptAirborne(ServerLevel level, Mob racer, RacePilot pilot, Races.Running race,
      List<net.minecraft.world.phys.AABB> nets, @Nullable Vec3 wasAt, Vec3 pos, boolean blackOnly, double within) {
    UUID id = racer.getUUID();
    double reach = CATCH + racer.getBbWidth() / 2 + pilot.catchReach(racer);
    // Falls back to 0.8 when the pilot gives no top speed.
    double speed = Math.max(racer.getDeltaMovement().length(),
        pilot.topSpeed(racer) > 0 ? pilot.topSpeed(racer) : 0.8);
    Entity best = null;
    Vec3 meet = null;
    Vec3 landing = null;
    // Prefer the sheep that can be met, or that lands, soonest.
    int soonest = Integer.MAX_VALUE;
    int landingIn = Integer.MAX_VALUE;
    for (Entity e : level.getEntities(racer, racer.getBoundingBox().inflate(within), c -> c instanceof LivingEntity
        && !(c instanceof Player) && (!blackOnly || c instanceof NaturalBlackSheep) && !race.isRacer(c.getUUID())
        && c.isAlive() && !CarryHandler.isHeld(c) && !race.isScored(c.getUUID()) && ThrownFall.inFlight(c)
        && !overNet(c.position(), nets))) {
      // Any sheep already within reach is caught at once, before a soonest meeting is weighed.
      if (closest(e.position(), racer.distanceTo(e), wasAt, pos) < reach && CarryHandler.catchOnto(racer, e)) {
        race.addProp(e.getUUID());
        STOLE_AT.put(id, level.getGameTime() - STEAL_GRACE + pilot.graceAfterCatch(level, racer));
        return CAUGHT;
      }
      // Step the sheep forward under drag and gravity until it lands or the
      // racer could reach it.
      Vec3 p = e.position();
      Vec3 v = e.getDeltaMovement();
      // Stopping at soonest means a later sheep replaces the pick only if it can be met sooner.
      // Its landing is likewise only kept if sooner.
      for (int tick = 1; tick <= AIR_LOOK && tick < soonest; tick++) {
        p = p.add(v);
        // Gravity is 0.08 while rising or level and 0.06 while falling, then 0.98 drag. Across,
        // the drag is 0.91.
        v = new Vec3(v.x * 0.91, (v.y - (v.y < 0 ? 0.06 : 0.08)) * 0.98, v.z * 0.91);
        // The sheep counts as landed once at or below the motion-blocking height of its column.
        if (p.y <= level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
            (int) Math.floor(p.x), (int) Math.floor(p.z))) {
          if (tick < landingIn) {
            landingIn = tick;
            landing = p;
          }
          break;
        }
        // The racer could be there by this tick, with some slack.
        if (pos.distanceTo(p) <= speed * tick * 0.85 + reach) {
          best = e;
          meet = p;
          soonest = tick;
          break;
        }
      }
    }
    if (best != null) {
      // A block above the meeting point, and no more than two below the racer.
      return new Vec3(meet.x, Math.max(meet.y + 1, pos.y - 2), meet.z);
    }
    // Otherwise head for where one lands.
    return landing == null ? null : new Vec3(landing.x, Math.max(landing.y + 1, pos.y - 2), landing.z);
  }

  /** Distance from {@code at} to the segment from {@code from} to {@code to}. */
  private static double offSegment(Vec3 at, Vec3 from, Vec3 to) {
    Vec3 along = to.subtract(from);
    double length = along.lengthSqr();
    // A squared length under 1.0E-6 means the racer moved about a thousandth of a block or less.
    // The segment is then treated as a point rather than divided by its length.
    if (length < 1.0E-6) {
      return at.distanceTo(to);
    }
    // Clamping to 0..1 keeps the nearest point between the two positions, not on the line beyond
    // them.
    double share = Math.max(0, Math.min(1, at.subtract(from).dot(along) / length));
    return at.distanceTo(from.add(along.scale(share)));
  }

  /** A ground racer walks up beside the net and lobs its sheep into the middle. */
  private static Vec3 dropFromBeside(ServerLevel level, Mob racer, AABB net) {
    Vec3 pos = racer.position();
    Vec3 middle = net.getCenter();
    // Beside means within 3 blocks of the net's footprint across; height is not checked.
    boolean beside = pos.x >= net.minX - 3 && pos.x <= net.maxX + 3
        && pos.z >= net.minZ - 3 && pos.z <= net.maxZ + 3;
    if (beside) {
      Vec3 flat = new Vec3(middle.x - pos.x, 0, middle.z - pos.z);
      double d = flat.length();
      // Throw speed grows 0.12 per block to the middle, capped at 0.45: 2 blocks gives 0.24, 5
      // blocks gives 0.45. Right over the middle it is thrown straight up.
      Vec3 lob = (d > 0.001 ? flat.scale(Math.min(0.45, 0.12 * d) / d) : Vec3.ZERO).add(0, 0.55, 0);
      CarryHandler.launch(racer, lob);
      return middle;
    }
    // Until beside, the racer heads for the net's centre at its bottom.
    return new Vec3(middle.x, net.minY, middle.z);
  }

  /** Whether {@code at} is over or next to any of the nets. */
  private static boolean overNet(Vec3 at, List<net.minecraft.world.phys.AABB> nets) {
    for (net.minecraft.world.phys.AABB net : nets) {
      // A 2-block margin across, with no upper limit: anything from one block below the net bottom
      // upward counts.
      if (at.x >= net.minX - 2 && at.x <= net.maxX + 2
          && at.z >= net.minZ - 2 && at.z <= net.maxZ + 2
          && at.y >= net.minY - 1) {
        return true;
      }
    }
    return false;
  }

  /** Whether nothing solid blocks the view from the racer to the target block. */
  private static boolean targetInSight(ServerLevel level, Mob racer, BlockPos target) {
    // Looks from 70% of the racer's height. Hitting the target block itself still counts as in
    // sight.
    Vec3 from = racer.position().add(0, racer.getBbHeight() * 0.7, 0);
    net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(from,
        Vec3.atCenterOf(target), net.minecraft.world.level.ClipContext.Block.COLLIDER,
        net.minecraft.world.level.ClipContext.Fluid.NONE, racer));
    return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
        || hit.getBlockPos().equals(target);
  }

  /**
   * Whether going by {@code detour} adds less than 70 blocks to the way to
   * {@code gate}. Always with no gate left.
   */
  private static boolean worthIt(Vec3 from, Vec3 detour, @Nullable Vec3 gate) {
    if (gate == null) {
      return true;
    }
    // Example: 30 blocks straight to the gate, detour 20 away and 75 from the gate. 95 < 100, so
    // the detour is worth it.
    return from.distanceTo(detour) + detour.distanceTo(gate) < from.distanceTo(gate) + 70;
  }

  private static double horizontal(Vec3 a, Vec3 b) {
    double dx = a.x - b.x;
    double dz = a.z - b.z;
    return Math.sqrt(dx * dx + dz * dz);
  }

  /** Drops the state of racers that have stopped racing. */
  static void forget(Set<UUID> stillRacing) {
    // Dropping WAS_AT stops a racer that comes back later from measuring a catch along a segment
    // from a stale position.
    STOLE_AT.keySet().retainAll(stillRacing);
    WAS_AT.keySet().retainAll(stillRacing);
  }

}
