package net.lorrotix.berksheeplesson.race.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * The registry of race pilots. Entries are tried by priority, highest first,
 * and the first that applies to an entity decides its pilot.
 */
public final class RacePilots {
  private RacePilots() {
  }

  private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

  /** Entity types that race as flyers. */
  public static final TagKey<EntityType<?>> RACE_FLYERS = TagKey.create(Registries.ENTITY_TYPE,
      ResourceLocation.fromNamespaceAndPath("berksheepmod", "race_flyers"));

  private record Entry(ResourceLocation id, int priority, Predicate<Entity> applies, RacePilot pilot) {
  }

  /**
   * Declared above FLYER, WALKER and the static block, so the list exists when the built-in
   * entries register.
   */
  private static final List<Entry> PILOTS = new ArrayList<>();

  /** Pilot for racers that fly. */
  public static final RacePilot FLYER = new RacePilot() {
    // Only medium is overridden; every other hook keeps its default.
    public RacePilot.Medium medium(Mob racer) {
      return RacePilot.Medium.AIR;
    }
  };

  /** Pilot for racers that walk. */
  public static final RacePilot WALKER = new RacePilot() {
    public RacePilot.Medium medium(Mob racer) {
      return RacePilot.Medium.GROUND;
    }
  };

  static {
    // Tagged entity types fly.
    register(ResourceLocation.fromNamespaceAndPath("berksheepmod", "race_flyers"), 20,
        e -> e.getType().is(RacePilots.RACE_FLYERS), FLYER);
    // Flying animals and mobs with a flying navigation fly.
    register(ResourceLocation.fromNamespaceAndPath("berksheepmod", "flying_animal"), 10,
        e -> e instanceof net.minecraft.world.entity.animal.FlyingAnimal
            || e instanceof Mob mob
                && mob.getNavigation() instanceof net.minecraft.world.entity.ai.navigation.FlyingPathNavigation,
        FLYER);
    // Any other mob walks.
    register(ResourceLocation.fromNamespaceAndPath("berksheepmod", "walker"), 0,
        e -> e instanceof Mob, WALKER);
  }

  /** Registers or replaces a pilot. */
  public static synchronized void register(ResourceLocation id, int priority,
      Predicate<Entity> applies, RacePilot pilot) {
    // Removing by id first makes a second registration replace the first.
    PILOTS.removeIf(entry -> entry.id().equals(id));
    PILOTS.add(new Entry(id, priority, applies, pilot));
    // List.sort is stable, so equal priorities keep registration order. A replaced entry moves to
    // the end of its priority group.
    PILOTS.sort(Comparator.comparingInt(Entry::priority).reversed());
  }

  /**
   * The pilot for this entity, or null when nothing claims it.
   *
   * <p>An entry whose test throws is logged and skipped, and the next one
   * tried.</p>
   */
  @Nullable
  public static synchronized RacePilot of(Entity entity) {
    // The built-in walker at priority 0 claims every Mob. Null comes back only for non-mobs,
    // unless that entry is replaced.
    for (Entry entry : PILOTS) {
      try {
        if (entry.applies().test(entity)) {
          return entry.pilot();
        }
      } catch (RuntimeException | LinkageError e) {
        LOGGER.warn("Race pilot {} failed on {}; skipping it", entry.id(), entity, e);
      }
    }
    return null;
  }
}
