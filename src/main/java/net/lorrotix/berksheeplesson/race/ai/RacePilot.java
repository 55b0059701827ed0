package net.lorrotix.berksheeplesson.race.ai;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * How one kind of racer moves through a race: whether it flies or walks, and
 * the hooks the race code calls on it.
 */
public interface RacePilot {

  enum Medium {
    /** Moves through the air. */
    AIR,
    /** Moves on the ground. */
    GROUND
  }

  /** Which steering this racer takes. */
  Medium medium(Mob racer);

  /** Hook for when the racer starts racing. */
  default void begin(Mob racer) {
  }

  /** Hook for when the racer stops racing. */
  default void end(Mob racer) {
  }

  /** Hook run each race tick. */
  default void tick(ServerLevel level, Mob racer) {
  }

  /** Hook for when the racer takes off. */
  default void tookOff(Mob racer) {
  }

  /** Hook for when the racer lands. */
  default void landed(Mob racer) {
  }

  /**
   * The racer's speed attribute: flying speed in the air where it has one,
   * otherwise movement speed, or 0.25 without either.
   */
  default double paceStat(Mob racer) {
    // Flying speed is used only for a flyer whose type has that attribute. Any other flyer falls
    // back to movement speed.
    if (medium(racer) == Medium.AIR && racer.getAttributes().hasAttribute(Attributes.FLYING_SPEED)) {
      return racer.getAttributeValue(Attributes.FLYING_SPEED);
    }
    return racer.getAttributes().hasAttribute(Attributes.MOVEMENT_SPEED)
        ? racer.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.25;
  }

  /** The racer's top speed; 0 means the pilot gives none. */
  default double topSpeed(Mob racer) {
    // RaceBrain reads 0 as no top speed and assumes 0.8 when predicting where to meet a sheep in
    // flight.
    return 0;
  }

  /** Whether the racer is driven along the ground. */
  default boolean drivesOnGround(Mob racer) {
    return false;
  }

  /** How fast the racer turns. */
  default double turnRate(Mob racer) {
    return 0.15;
  }

  /** The racer's cruising speed. */
  default double cruise(Mob racer) {
    return 18;
  }

  /** Multiplier on the racer's speed; 1 by default. */
  default double boost(ServerLevel level, Mob racer, double across) {
    return 1.0;
  }

  /** Whether the racer may pass through on its way toward {@code aim}. */
  default boolean mayPassThrough(ServerLevel level, Mob racer, Vec3 aim) {
    return false;
  }

  /** Hook for when the racer has passed through. */
  default void passedThrough(ServerLevel level, Mob racer) {
  }

  /**
   * The rivals an attacking racer weighs: those near it, those ahead of it on
   * points, the one it holds a grudge against, and the points, in tenths, of
   * each rival and of itself.
   */
  record Rivals(List<Entity> near, Set<UUID> ahead, @Nullable UUID grudge,
      Map<UUID, Integer> points, int mine) {

    /** Rivals without any points. */
    public Rivals(List<Entity> near, Set<UUID> ahead, @Nullable UUID grudge) {
      // Empty points and 0 for mine make every rival read as level with this racer.
      this(near, ahead, grudge, Map.of(), 0);
    }

    public int pointsOf(UUID id) {
      // Rivals missing from the map, such as those beyond 40 blocks, read as 0.
      return points.getOrDefault(id, 0);
    }
  }

  /** Whether this racer may strike other racers at all. */
  default boolean mayAttack(Mob racer) {
    // While this is false, attack is never called and no rival list is built.
    return false;
  }

  /** One attack pass, run on each think while {@link #mayAttack} holds. */
  default void attack(ServerLevel level, Mob racer, RacePilot.Rivals rivals) {
  }

  /** How much further than usual the racer reaches when catching a sheep. */
  default double catchReach(Mob racer) {
    // Added on top of the base catch distance and half the racer's width.
    return 0;
  }

  /** The chance per attempt that this racer fends off a rival stealing its sheep. */
  default double stealResist(LivingEntity racer) {
    // Compared against a draw in [0, 1): 0 never fends off, 1 or more always does.
    return 0;
  }

  /** Extra ticks a catch keeps the racer safe from having its sheep stolen. */
  default long graceAfterCatch(ServerLevel level, Mob racer) {
    // A catch protects for exactly this many ticks; a steal protects for STEAL_GRACE plus this.
    return 0;
  }

  /**
   * How far from a target the racer may strike it from afar. 0, the default,
   * means it must pass close enough to touch it.
   */
  default double strikeFrom(Mob racer) {
    // Targets up to 12 blocks beyond this are still considered for a detour.
    return 0;
  }

  /** Effect of a strike from afar. */
  default void strikeFromAfar(ServerLevel level, Mob racer, Vec3 at) {
  }

  /** Effect of a strike up close; crit particles by default. */
  default void strikeEffect(ServerLevel level, Mob racer, Vec3 at) {
    level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, at.x, at.y, at.z,
        16, 0.4, 0.4, 0.4, 0.1);
  }
}
