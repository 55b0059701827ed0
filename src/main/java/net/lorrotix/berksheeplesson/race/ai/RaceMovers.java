package net.lorrotix.berksheeplesson.race.ai;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.Races;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * How any creature races. Each racer is taken over: lifted out of its usual
 * movement, given a {@link RacePilot}, and steered with {@link #steer} on the
 * ground or in the air until {@link #end} hands it back.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class RaceMovers {
    /** Every pilot carries this tag. */
    public static final String TAG = "berksheepmod_ai_racing";

    /** Persistent data holding what the mob had before it raced. */
    private static final String STATE = "berksheepmod_ai_state";

    private RaceMovers() {}

    /**
     * The ticket lapses after 60 ticks unless renewed. Every steered tick renews it through
     * keepLoaded.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create(
            "berksheepmod_racer", Comparator.comparingLong(ChunkPos::toLong), 60);

    /** Extra follow range granted to ground racers while they race, removed on the way out. */
    private static final ResourceLocation FOLLOW_RANGE_BOOST =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "follow_range_boost");

    /** Beyond this flat distance a flier picks its heading over the terrain instead of aiming straight. */
    private static final double APPROACH = 40.0;

    /** Blocks a racer covers a tick before it is rated. */
    private static final double BASE_SPEED = 0.80D;

    /** How high above the ground or the target a flier may climb. */
    private static final double CEILING = 40.0;

    /** The longest leg a ground racer is handed at once. */
    private static final double LEG = 24.0;

    /** Where a pilot is being sent, and how. */
    private record Steer(ServerLevel level, Vec3 to, double speed, boolean land) {}

    /** A number that expires — slow and boost are both this. */
    private record Effect(double factor, long until) {}

    private static final Map<UUID, Steer> STEERING = new HashMap<>();
    /** Who is racing, and how. The medium, the turn, the boost — all behind this one lookup. */
    private static final Map<UUID, RacePilot> PILOT = new HashMap<>();
    /** Set down on the spot it was sent to land on. */
    private static final Set<UUID> LANDED = new HashSet<>();
    private static final Map<UUID, Double> PACE = new HashMap<>();
    private static final Map<UUID, Vec3> VELOCITY = new HashMap<>();
    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    private static final Map<UUID, Integer> STILL = new HashMap<>();
    /** How many more ticks this one is allowed through solid blocks. See {@link #ghost}. */
    private static final Map<UUID, Integer> FREE = new HashMap<>();

    /** Independent effects on a racer's speed. */
    private static final Map<UUID, Effect> SLOWED = new HashMap<>();
    private static final Map<UUID, Effect> BOOSTED = new HashMap<>();

    /** The heading a flier holds over the terrain until another clearly beats it. See {@link #fly}. */
    private static final Map<UUID, Double> HEADING = new HashMap<>();
    /** Ticks left dodging sideways, and which way. */
    private static final Map<UUID, Integer> SIDESTEP = new HashMap<>();
    private static final Map<UUID, Integer> SIDE = new HashMap<>();
    /** How long this one has been climbing with nothing to show for it. */
    private static final Map<UUID, Integer> CLIMBING = new HashMap<>();

    /** Dazed, and until when. */
    private static final Map<UUID, Long> STUNNED = new HashMap<>();

    /** Where this one was last told to go. */
    private static final Map<UUID, Vec3> SENT_TO = new HashMap<>();
    /** Keep flying along the current heading until this tick. */
    private static final Map<UUID, Long> HOLD_LINE = new HashMap<>();
    /** Distance used to size how long a new target holds the current line. */
    private static final double CARRY = 12.0;
    /** How far along the gate axis a flier must still be before it swings out to line up. */
    private static final double LINE_UP_FROM = 10.0;

    /** Steered out from under a roof toward an open edge until this tick. See {@link #openEdge}. */
    private static final Map<UUID, Vec3> ESCAPE = new HashMap<>();
    private static final Map<UUID, Long> ESCAPE_UNTIL = new HashMap<>();

    /** The closest distance held against each target, and when; no progress for too long ghosts it. */
    private static final Map<UUID, Double> BEST = new HashMap<>();
    private static final Map<UUID, Long> BEST_AT = new HashMap<>();
    private static final Map<UUID, Vec3> BEST_TO = new HashMap<>();

    /** Bounds on how far a species' top speed scales its pace against the base speed. */
    private static final double TOP_MIN = 0.4, TOP_MAX = 4.0;

    /** The path to a steering point, per mob, and the point it was computed to. */
    private static final Map<UUID, Path> DRIVE_PATH = new HashMap<>();
    private static final Map<UUID, Vec3> DRIVE_FOR = new HashMap<>();

    /** How many blocks above its head a flier looks for a roof. */
    private static final int ROOF_LOOK = 14;
    /** How far out a flier under a roof looks for an open edge. */
    private static final int EDGE_LOOK = 48;

    /**
     * The leg last handed to the navigator, and on which tick. A new path is
     * only asked for when the leg moves, ages, or the old path is done.
     */
    private static final Map<UUID, Vec3> PATHED = new HashMap<>();
    private static final Map<UUID, Long> PATHED_AT = new HashMap<>();

    // ── the pilot ────────────────────────────────────────────────────────────

    public static boolean racing(Entity e) {
        return PILOT.containsKey(e.getUUID());
    }

    public static @Nullable RacePilot pilotOf(Entity e) {
        return PILOT.get(e.getUUID());
    }

    /**
     * Take over a mob's movement. Idempotent: a pilot already up is left as it
     * is, and the saved state is only written if none is there yet.
     */
    public static boolean begin(Mob mob, double bonus) {
        if (PILOT.containsKey(mob.getUUID())) return true;
        RacePilot pilot = RacePilots.of(mob);
        if (pilot == null) return false;
        PILOT.put(mob.getUUID(), pilot);
        boolean air = pilot.medium(mob) == RacePilot.Medium.AIR;

        // Saved only once, so a second begin cannot overwrite the mob's own gravity flag with the
        // racing one.
        if (!mob.getPersistentData().contains(STATE)) {
            CompoundTag state = new CompoundTag();
            state.putBoolean("NoGravity", mob.isNoGravity());
            mob.getPersistentData().put(STATE, state);
        }
        mob.addTag(TAG);

        // Its own goals no longer move, jump, look or pick targets.
        mob.goalSelector.disableControlFlag(Goal.Flag.MOVE);
        mob.goalSelector.disableControlFlag(Goal.Flag.JUMP);
        mob.goalSelector.disableControlFlag(Goal.Flag.LOOK);
        mob.targetSelector.disableControlFlag(Goal.Flag.TARGET);
        mob.setTarget(null);
        if (mob instanceof TamableAnimal pet) {
            pet.setOrderedToSit(false);
            pet.setInSittingPose(false);
        }
        mob.getNavigation().stop();
        mob.noPhysics = false;

        if (air) {
            mob.setNoGravity(true);
        } else {
            // More follow range so the navigator accepts far waypoints. Given back on the way out.
            AttributeInstance range = mob.getAttribute(Attributes.FOLLOW_RANGE);
            // Only added when absent, since a repeated begin would otherwise stack the modifier.
            if (range != null && range.getModifier(FOLLOW_RANGE_BOOST) == null) {
                range.addTransientModifier(new AttributeModifier(
                        FOLLOW_RANGE_BOOST, 48.0,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // The species' stride is one factor, the bonus the other.
        double base = (1.0D + bonus) * topScale(pilot, mob);
        PACE.put(mob.getUUID(), base);
        BASE_PACE.put(mob.getUUID(), base);
        pilot.begin(mob);
        return true;
    }

    /**
     * Scale the pace by this pilot's own stat against the field's average,
     * within bounds. Always from the baseline {@link #begin} wrote, so calling
     * it again does not drift.
     */
    public static void rate(Mob mob, double fieldAverage) {
        RacePilot pilot = PILOT.get(mob.getUUID());
        if (pilot == null || fieldAverage <= 0) return;
        // A species with its own top speed keeps it.
        if (pilot.topSpeed(mob) > 0) return;
        // Relative stat is held to ±25%. For example, a stat of 12 against an average of 10 gives
        // 1.2 × the base pace.
        double relative = Mth.clamp(pilot.paceStat(mob) / fieldAverage, 0.75D, 1.25D);
        // Reads the baseline, not the current pace, so repeated calls do not compound.
        PACE.put(mob.getUUID(), BASE_PACE.getOrDefault(mob.getUUID(),
                PACE.getOrDefault(mob.getUUID(), 1.0D)) * relative);
    }

    private static final Map<UUID, Double> BASE_PACE = new HashMap<>();

    /** Rate a whole field at once by the average stat of its loaded pilots. */
    public static void rateField(ServerLevel level, Collection<UUID> ids) {
        double sum = 0;
        int n = 0;
        for (UUID id : ids) {
            Entity e = level.getEntity(id);
            RacePilot pilot = PILOT.get(id);
            // Mobs not loaded or without a pilot are left out of the average.
            if (e instanceof Mob mob && pilot != null) {
                sum += pilot.paceStat(mob);
                n++;
            }
        }
        if (n == 0) return;
        double average = sum / n;
        for (UUID id : ids) {
            if (level.getEntity(id) instanceof Mob mob) rate(mob, average);
        }
    }

    /** The factor a species adds, from its own top speed. */
    private static double topScale(RacePilot pilot, Mob mob) {
        double top = pilot.topSpeed(mob);
        // Top speed over BASE_SPEED, held to 0.4..4.0. For example, 1.2 / 0.8 = 1.5. A species
        // without its own top speed scales by 1.
        return top > 0 ? Mth.clamp(top / BASE_SPEED, TOP_MIN, TOP_MAX) : 1.0;
    }

    /** The pilot's own pace stat, or 0 for a mob that is not racing. */
    public static double paceStat(Mob mob) {
        RacePilot pilot = PILOT.get(mob.getUUID());
        return pilot == null ? 0.0D : pilot.paceStat(mob);
    }

    /** Stop racing: forget everything kept for this one and give the mob back its own movement. */
    public static void end(Entity e) {
        // Every per-racer map must be cleared here and in onStopped.
        UUID id = e.getUUID();
        RacePilot pilot = PILOT.remove(id);
        STEERING.remove(id);
        LANDED.remove(id);
        SLOWED.remove(id);
        BOOSTED.remove(id);
        HEADING.remove(id);
        SIDESTEP.remove(id);
        SIDE.remove(id);
        CLIMBING.remove(id);
        PACE.remove(id);
        VELOCITY.remove(id);
        LAST.remove(id);
        STILL.remove(id);
        FREE.remove(id);
        PATHED.remove(id);
        PATHED_AT.remove(id);
        STUNNED.remove(id);
        ESCAPE.remove(id);
        ESCAPE_UNTIL.remove(id);
        BEST.remove(id);
        BEST_AT.remove(id);
        BEST_TO.remove(id);
        DRIVE_PATH.remove(id);
        DRIVE_FOR.remove(id);
        SENT_TO.remove(id);
        HOLD_LINE.remove(id);
        BASE_PACE.remove(id);
        if (e instanceof Mob mob) {
            if (pilot != null) pilot.end(mob);
            restore(mob);
        }
    }

    private static void restore(Mob mob) {
        mob.removeTag(TAG);
        mob.noPhysics = false;

        // A mob with no saved state gets an empty compound, so gravity comes back on.
        CompoundTag state = mob.getPersistentData().getCompound(STATE);
        mob.setNoGravity(state.getBoolean("NoGravity"));
        mob.getPersistentData().remove(STATE);

        mob.goalSelector.enableControlFlag(Goal.Flag.MOVE);
        mob.goalSelector.enableControlFlag(Goal.Flag.JUMP);
        mob.goalSelector.enableControlFlag(Goal.Flag.LOOK);
        mob.targetSelector.enableControlFlag(Goal.Flag.TARGET);
        mob.getNavigation().stop();

        AttributeInstance range = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (range != null) range.removeModifier(FOLLOW_RANGE_BOOST);
    }

    /**
     * A mob that loads with saved racing state is either still piloted here or
     * not. No pilot means it is restored; a pilot that {@link RaceAi} is
     * driving is ended and forgotten there.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!mob.getPersistentData().contains(STATE)) return;
        // A piloted mob that RaceAi is not driving keeps its pilot and saved state.
        if (PILOT.containsKey(mob.getUUID())) {
            if (RaceAi.driving(mob.getUUID())) {
                end(mob);
                RaceAi.forget(mob.getUUID());
            }
            return;
        }
        restore(mob);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Static maps live as long as the process, so without this they would carry ids into the
        // next server started in it.
        for (Map<UUID, ?> map : List.of(STEERING, PILOT, PACE, BASE_PACE, VELOCITY, LAST, STILL, FREE,
                SLOWED, BOOSTED, HEADING, SIDESTEP, SIDE, CLIMBING, STUNNED,
                SENT_TO, HOLD_LINE,
                ESCAPE, ESCAPE_UNTIL, BEST, BEST_AT, BEST_TO, DRIVE_PATH, DRIVE_FOR, PATHED, PATHED_AT)) {
            map.clear();
        }
        LANDED.clear();
    }

    // ── steering — what is left for the race to decide ───────────────────────

    /**
     * Where this one is heading right now. Called again whenever the race
     * wants; the latest call wins.
     */
    public static void steer(Mob mob, Vec3 to, boolean spread) {
        if (!(mob.level() instanceof ServerLevel level)) return;
        RacePilot pilot = PILOT.get(mob.getUUID());
        if (pilot == null) return;

        long h = mob.getUUID().getLeastSignificantBits();
        // The id-driven spread offset is ±3 blocks on x and z and ±2 on y. Each axis uses a
        // separate byte of the low UUID bits.
        Vec3 line = new Vec3(((h & 0xFF) / 255d - 0.5d) * 6,
                (((h >> 8) & 0xFF) / 255d - 0.5d) * 4,
                (((h >> 16) & 0xFF) / 255d - 0.5d) * 6);

        // A small, id-driven sway in speed so the field does not move in lockstep.
        double surge = 1.0 + 0.04 * Math.sin(level.getGameTime() / 90.0 + ((h >> 24) & 0xFF));
        double speed = BASE_SPEED * PACE.getOrDefault(mob.getUUID(), 1.0) * surge;

        // A new target close to the one just reached: keep the current line for
        // a moment instead of turning on the spot.
        Vec3 sentTo = SENT_TO.put(mob.getUUID(), to);
        // Hold the line only when the new target is more than 8 blocks (64 = 8²) from the old one
        // and the racer is within 20 blocks (400 = 20²) of the old one.
        if (sentTo != null && sentTo.distanceToSqr(to) > 64 && mob.position().distanceToSqr(sentTo) < 400) {
            // Hold time is CARRY / speed, with speed floored at 0.3 and the result at most 24
            // ticks. For example, 12 / 0.8 = 15 ticks.
            HOLD_LINE.put(mob.getUUID(), level.getGameTime() + Math.min(24L, (long) (CARRY / Math.max(0.3D, speed))));
        }

        // Only a landed flier takes off. A landed walker is just cleared.
        if (LANDED.remove(mob.getUUID()) && pilot.medium(mob) == RacePilot.Medium.AIR) {
            // It was sitting down and is sent on again: take off.
            mob.setNoGravity(true);
            VELOCITY.put(mob.getUUID(), new Vec3(0, 0.7, 0));
            pilot.tookOff(mob);
        }
        STEERING.put(mob.getUUID(), new Steer(level, spread ? to.add(line) : to, speed, false));
    }

    /**
     * Shove a moving racer by adding to its velocity. No-op for one that is
     * not being steered or has landed.
     */
    public static void knock(Entity e, Vec3 push) {
        UUID id = e.getUUID();
        // Fliers carry their velocity in VELOCITY. Others fall back to the entity's own motion.
        if (!STEERING.containsKey(id) || LANDED.contains(id)) return;
        Vec3 v = VELOCITY.getOrDefault(id, e.getDeltaMovement()).add(push);
        VELOCITY.put(id, v);
        e.setDeltaMovement(v);
        e.hasImpulse = true;
    }

    /** Bring it down onto the given spot. */
    public static void land(Mob mob, Vec3 over) {
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (!PILOT.containsKey(mob.getUUID())) return;
        double speed = BASE_SPEED * PACE.getOrDefault(mob.getUUID(), 1.0) * 0.6;
        STEERING.put(mob.getUUID(), new Steer(level, over, speed, true));
    }

    /** Dazed for a number of ticks. A hit while the earlier stun still counts does not renew it. */
    public static void stun(Entity e, int ticks) {
        long now = e.level().getGameTime();
        Long until = STUNNED.get(e.getUUID());
        if (until != null && until > now) return;
        STUNNED.put(e.getUUID(), now + ticks);
    }

    public static boolean stunned(Entity e) {
        Long until = STUNNED.get(e.getUUID());
        return until != null && until > e.level().getGameTime();
    }

    // ── effects the caller names ─────────────────────────────────────────────

    /** How much slower something moves, and for how long. The stronger slow wins while both last. */
    public static void slow(Entity e, double factor, int ticks) {
        long until = e.level().getGameTime() + ticks;
        Effect now = SLOWED.get(e.getUUID());
        // A new slow replaces the current one when there is none, it has run out, or the new one
        // is stronger, meaning a smaller factor. A weaker slow never extends a stronger one.
        if (now == null || now.until() < e.level().getGameTime() || factor < now.factor()) {
            SLOWED.put(e.getUUID(), new Effect(factor, until));
        }
    }

    public static boolean slowed(Entity e) {
        Effect slow = SLOWED.get(e.getUUID());
        return slow != null && slow.until() > e.level().getGameTime();
    }

    /**
     * Lets it pass through blocks for a number of ticks; {@link #unstick}
     * counts the ticks down and turns physics back on when they run out.
     */
    public static void ghost(Entity e, int ticks) {
        e.noPhysics = true;
        // Keeps the longer of the remaining and the new ghost time.
        FREE.put(e.getUUID(), Math.max(ticks, FREE.getOrDefault(e.getUUID(), 0)));
    }

    public static boolean runs(Entity e) {
        RacePilot pilot = PILOT.get(e.getUUID());
        return pilot != null && e instanceof Mob mob && pilot.medium(mob) == RacePilot.Medium.GROUND;
    }

    /** Can this racer reach this point? Only one that does not fly can be refused. */
    public static boolean canReach(Mob mob, Vec3 at) {
        RacePilot pilot = PILOT.get(mob.getUUID());
        if (pilot == null || pilot.medium(mob) == RacePilot.Medium.AIR) return true;
        // A walker is refused any point more than 4 blocks above the ground surface there.
        // Precondition: the mob is on a server level.
        return at.y - groundAt((ServerLevel) mob.level(), at) < 4.0;
    }

    public static void keepLoaded(ServerLevel level, Entity e) {
        ChunkPos pos = e.chunkPosition();
        level.getChunkSource().addRegionTicket(TICKET, pos, 2, pos);
    }

    // ── the tick ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (STEERING.isEmpty()) return;
        STEERING.entrySet().removeIf(entry -> {
            Steer s = entry.getValue();
            Entity e = s.level().getEntity(entry.getKey());
            RacePilot pilot = PILOT.get(entry.getKey());
            // Returning true drops the steering entry only. The other maps keep the id until end.
            if (!(e instanceof Mob mob) || !mob.isAlive()) return true;
            if (pilot == null) return true;

            boolean air = pilot.medium(mob) == RacePilot.Medium.AIR;
            // Stunned racers still get their pilot's tick.
            if (stunned(mob)) {
                daze(s.level(), mob, air);
                pilot.tick(s.level(), mob);
                return false;
            }
            if (s.land()) perch(s.level(), mob, pilot, s.to(), s.speed(), air);
            else if (air) fly(s.level(), mob, pilot, s.to(), s.speed());
            else run(s.level(), mob, pilot, s.to(), s.speed());
            pilot.tick(s.level(), mob);
            return false;
        });
    }

    /**
     * Dazed: a flier loses speed and sinks slowly toward a floor below it; a
     * runner stops where it is. Sparks circle the head.
     */
    private static void daze(ServerLevel level, Mob mob, boolean air) {
        UUID id = mob.getUUID();
        Vec3 pos = mob.position();
        if (air && !LANDED.contains(id)) {
            // Horizontal speed falls to 75% per tick. Vertical speed halves, plus a sink while
            // high, and never falls faster than 0.30 a tick.
            Vec3 v = VELOCITY.getOrDefault(id, mob.getDeltaMovement()).scale(0.75);
            // Sink only while more than three blocks above a solid floor.
            double floor = floorUnder(level, pos.add(0, 1, 0));
            double sink = (pos.y - floor) > 3.0 ? -0.08 : 0;
            v = new Vec3(v.x, Math.max(v.y * 0.5 + sink, -0.30), v.z);
            VELOCITY.put(id, v);
            mob.setDeltaMovement(v);
            mob.hasImpulse = true;
        } else {
            mob.getNavigation().stop();
            mob.setDeltaMovement(0, mob.getDeltaMovement().y, 0);
        }
        // Two sparks orbiting the head.
        if (level.getGameTime() % 3 == 0) {
            double a = level.getGameTime() * 0.6;
            double r = mob.getBbWidth() * 0.5 + 0.4;
            double y = pos.y + mob.getBbHeight() + 0.3;
            level.sendParticles(ParticleTypes.CRIT,
                    pos.x + Math.cos(a) * r, y, pos.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.CRIT,
                    pos.x - Math.cos(a) * r, y, pos.z - Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        keepLoaded(level, mob);
    }

    /**
     * Move a ground racer toward {@code to}, one leg of at most {@link #LEG}
     * blocks at a time so the navigator never has to find the whole way at once.
     */
    private static void run(ServerLevel level, Mob mob, RacePilot pilot, Vec3 to, double speed) {
        UUID id = mob.getUUID();
        Vec3 pos = mob.position();
        Vec3 flat = new Vec3(to.x - pos.x, 0, to.z - pos.z);
        double across = flat.length();
        // A far leg is capped and put on the ground under it.
        Vec3 leg = across > LEG
                ? pos.add(flat.scale(LEG / across)) : to;
        double y = across > LEG ? groundAt(level, leg) : to.y;
        leg = new Vec3(leg.x, y, leg.z);

        if (pilot.drivesOnGround(mob)) {
            drive(level, mob, pilot, leg, speed * effects(mob, pilot, level, across));
            unstick(mob, pos.distanceTo(to));
            keepLoaded(level, mob);
            return;
        }
        // The navigator's speed modifier is 1.6 × pace × effects, held to 0.6..3.0.
        double modifier = Mth.clamp(1.6 * PACE.getOrDefault(id, 1.0)
                * effects(mob, pilot, level, across), 0.6, 3.0);
        // Ask for a new path only when the leg moved, the last one aged, or it is done.
        Vec3 last = PATHED.get(id);
        long at = PATHED_AT.getOrDefault(id, 0L);
        // A new path is asked for when the leg moved more than 2 blocks (4 = 2²), 10 ticks have
        // passed, or navigation is done. Otherwise an unchanged path would be recomputed every
        // tick.
        if (last == null || last.distanceToSqr(leg) > 4.0
                || level.getGameTime() - at >= 10 || mob.getNavigation().isDone()) {
            // A mob that is not a PathfinderMob, or whose path request fails, is pushed straight
            // at the leg by its move control.
            boolean pathed = mob instanceof PathfinderMob
                    && mob.getNavigation().moveTo(leg.x, leg.y, leg.z, modifier);
            if (!pathed) {
                mob.getMoveControl().setWantedPosition(leg.x, leg.y, leg.z, modifier);
            }
            PATHED.put(id, leg);
            PATHED_AT.put(id, level.getGameTime());
        }
        if (mob.horizontalCollision && mob.onGround()) mob.getJumpControl().jump();
        unstick(mob, pos.distanceTo(to));
        keepLoaded(level, mob);
    }

    /**
     * A creature that drives: it follows a real path to the leg, but steers
     * with inertia toward the next node instead of stepping onto it.
     */
    private static void drive(ServerLevel level, Mob mob, RacePilot pilot, Vec3 leg, double speed) {
        UUID id = mob.getUUID();
        Vec3 pos = mob.position();
        Path path = DRIVE_PATH.get(id);
        Vec3 was = DRIVE_FOR.get(id);
        if (path == null || path.isDone() || was == null || was.distanceToSqr(leg) > 4
                || mob.tickCount % 10 == 0) {
            path = mob.getNavigation().createPath(BlockPos.containing(leg), 1);
            if (path != null) DRIVE_PATH.put(id, path);
            else DRIVE_PATH.remove(id);
            DRIVE_FOR.put(id, leg);
        }
        // The target it is turning toward: the first node it has not yet reached.
        Vec3 next = leg;
        if (path != null) {
            while (!path.isDone()) {
                net.minecraft.core.BlockPos node = path.getNextNodePos();
                double dx = node.getX() + 0.5 - pos.x;
                double dz = node.getZ() + 0.5 - pos.z;
                // A node counts as reached within max(1, half the width) blocks horizontally and
                // 1.5 vertically. For example, width 3 gives a 1.5-block radius. Wide bodies need
                // this because their centre never reaches a node exactly.
                if (dx * dx + dz * dz < Math.max(1.0, mob.getBbWidth() * mob.getBbWidth() * 0.25)
                        && Math.abs(node.getY() - pos.y) < 1.5) {
                    path.advance();
                } else {
                    next = Vec3.atBottomCenterOf(node);
                    break;
                }
            }
        }

        Vec3 flat = new Vec3(next.x - pos.x, 0, next.z - pos.z);
        double len = flat.length();
        Vec3 v = mob.getDeltaMovement();
        // The wanted step never overshoots the node: its length is the smaller of speed and the
        // distance left.
        Vec3 want = len < 1.0E-3 ? Vec3.ZERO : flat.scale(Math.min(speed, len) / len);

        // Turn toward it, capped, so it corners instead of snapping onto the node.
        double turn = Mth.clamp(pilot.turnRate(mob) * 2.0, 0.2, 0.6);
        double x = v.x + (want.x - v.x) * turn;
        double z = v.z + (want.z - v.z) * turn;

        double y = v.y;
        if (mob.isInWater() || mob.isInLava()) {
            // Keep it from sinking in fluids.
            y = Math.max(y, 0.08);
        }
        else if (mob.onGround() && (mob.horizontalCollision || next.y > pos.y + 0.6)) {
            // A wall or a step up ahead: jump.
            y = 0.55;
        }
        Vec3 out = new Vec3(x, y, z);
        mob.setDeltaMovement(out);
        mob.hasImpulse = true;
        if (out.horizontalDistanceSqr() > 1.0E-4) {
            // Minecraft yaw is 0 facing +Z. For example, velocity (0, 0, 1) gives atan2 = 90°,
            // minus 90 = 0.
            float yaw = (float) (Mth.atan2(out.z(), out.x()) * (180.0 / Math.PI)) - 90.0F;
            mob.setYRot(yaw);
            mob.setYHeadRot(yaw);
            mob.yBodyRot = yaw;
        }
    }

    /** Bring a racer down onto the spot {@code over} and hold it there. */
    private static void perch(ServerLevel level, Mob mob, RacePilot pilot, Vec3 over, double speed, boolean air) {
        UUID id = mob.getUUID();
        if (!air) {
            // A runner walks there and stands.
            if (mob.position().distanceToSqr(over) > 4.0) {
                run(level, mob, pilot, over, speed);
            } else {
                mob.getNavigation().stop();
                if (pilot.drivesOnGround(mob)) mob.setDeltaMovement(0, mob.getDeltaMovement().y, 0);
            }
            keepLoaded(level, mob);
            return;
        }
        // Never set a flier down on water.
        over = dryNear(level, over);
        double ground = floorUnder(level, over);
        // dryNear returns the spot unchanged when every probe is wet, so this catches that case.
        if (overWater(level, over)) {
            // No dry ground anywhere near: hover above it instead.
            LANDED.remove(id);
            fly(level, mob, pilot, new Vec3(over.x, ground + 2.0, over.z), speed);
            return;
        }
        Vec3 spot = new Vec3(over.x, ground, over.z);
        if (LANDED.contains(id)) {
            // Hold station, with a light sink until it is on the ground.
            mob.setDeltaMovement(0, mob.onGround() ? 0 : -0.15, 0);
            keepLoaded(level, mob);
            return;
        }
        Vec3 pos = mob.position();
        double flat = Math.sqrt(Math.pow(pos.x - spot.x, 2) + Math.pow(pos.z - spot.z, 2));
        // Arrived: close laterally and on or just above the ground.
        if (flat < 3.0 && (mob.onGround() || pos.y - ground < 1.2)) {
            LANDED.add(id);
            VELOCITY.put(id, Vec3.ZERO);
            mob.setNoGravity(false);
            mob.setDeltaMovement(Vec3.ZERO);
            pilot.landed(mob);
            return;
        }
        // Further than 12 blocks, it flies in at no less than 3 above the floor.
        if (flat > 12.0) {
            fly(level, mob, pilot, new Vec3(spot.x, Math.max(pos.y, ground + 3.0), spot.z), speed);
            return;
        }
        // Close: head straight for the spot.
        Vec3 want = spot.subtract(pos);
        double len = want.length();
        Vec3 v = want.scale(Math.min(speed, len) / Math.max(len, 1.0E-3));
        VELOCITY.put(id, v);
        mob.setDeltaMovement(v);
        mob.hasImpulse = true;
        mob.noPhysics = false;
        face(mob, v);
        keepLoaded(level, mob);
    }

    /**
     * The first standing spot walking down from a little above {@code at}: solid
     * below, two free blocks above. Falls back to the heightmap.
     */
    private static double floorUnder(ServerLevel level, Vec3 at) {
        int x = Mth.floor(at.x);
        int z = Mth.floor(at.z);
        // The scan runs from 3 above to 23 below the point. It needs a solid block below and two
        // free above.
        for (int y = Mth.floor(at.y) + 3; y > Mth.floor(at.y) - 24; y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (!level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()
                    && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) {
                return y;
            }
        }
        return groundAt(level, at);
    }

    /** The nearest point in widening rings that is not over water, or {@code over} itself. */
    private static Vec3 dryNear(ServerLevel level, Vec3 over) {
        if (!overWater(level, over)) return over;
        // Rings at 3, 6, 9 and 12 blocks with 8 probes each, 45° apart: 32 probes before giving
        // up.
        for (int r = 3; r <= 12; r += 3)
            for (int i = 0; i < 8; i++) {
                double a = 2 * Math.PI * i / 8;
                Vec3 p = over.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                if (!overWater(level, p)) return p;
            }
        return over;
    }

    // ── flying ───────────────────────────────────────────────────────────────

    /** A flier's personal line, derived from its id: lane, weave, cruise height and dodge side. */
    private record Style(double lane, double weave, double period, double phase, double cruise, int side) {}

    private static Style styleOf(Mob mob, RacePilot pilot) {
        // The hash depends only on the UUID, so a flier gets the same style every tick without
        // storing it. The multiply binds before the xor.
        long h = mob.getUUID().getMostSignificantBits() ^ mob.getUUID().getLeastSignificantBits() * 31L;
        // Each byte maps to 0..1. Lane spans ±11 blocks, weave 3..10 blocks, and period 40..120.
        // Because the tick is divided by period inside the sine, one full weave takes 2π·period,
        // about 250 to 750 ticks.
        double lane = ((h & 0xFF) / 255d - 0.5d) * 22;
        double weave = 3 + ((h >> 8) & 0xFF) / 255d * 7;
        double period = 40 + ((h >> 16) & 0xFF) / 255d * 80;
        double phase = ((h >> 24) & 0xFF) / 255d * Math.PI * 2;
        // Cruise height is the pilot's own value ±5 blocks, and never below 5.
        double cruise = Math.max(5.0, pilot.cruise(mob) + (((h >> 32) & 0xFF) / 255d - 0.5d) * 10);
        return new Style(lane, weave, period, phase, cruise, ((h >> 40) & 1L) == 0L ? 1 : -1);
    }

    /** The pilot's own boost times any live slow and boost; expired ones are dropped. */
    private static double effects(Mob mob, RacePilot pilot, ServerLevel level, double across) {
        long now = level.getGameTime();
        double f = pilot.boost(level, mob, across);
        Effect slow = SLOWED.get(mob.getUUID());
        if (slow != null) {
            if (slow.until() > now) f *= slow.factor();
            else SLOWED.remove(mob.getUUID());
        }
        Effect boost = BOOSTED.get(mob.getUUID());
        if (boost != null) {
            if (boost.until() > now) f *= boost.factor();
            else BOOSTED.remove(mob.getUUID());
        }
        return f;
    }

    private static void fly(ServerLevel level, Mob mob, RacePilot pilot, Vec3 to, double speed) {
        UUID id = mob.getUUID();
        Style style = styleOf(mob, pilot);
        Vec3 pos = mob.position();
        Vec3 flat = new Vec3(to.x - pos.x, 0, to.z - pos.z);
        double across = flat.length();
        Vec3 dir = across > 1.0E-3 ? flat.scale(1.0 / across) : Vec3.ZERO;
        Vec3 perp = new Vec3(-dir.z, 0, dir.x);
        // Clearance is the body height plus 2 blocks over the highest ground ahead.
        double clear = mob.getBbHeight() + 2.0F;
        long now = level.getGameTime();
        // The personal lane fades out as the target gets close.
        double taper = Mth.clamp((across - 14.0) / 46.0, 0.0, 1.0);
        double lateral = (style.lane() + style.weave() * Math.sin(now / style.period() + style.phase())) * taper;
        boolean wet = overWater(level, pos);
        // Over water, fly at 30% of the cruise height, but at least 3 blocks.
        double cruise = wet ? Math.max(3.0, style.cruise() * 0.3) : style.cruise();
        speed *= effects(mob, pilot, level, across);
        boolean through = pilot.mayPassThrough(level, mob, to);
        Vec3 aim;
        if (across > APPROACH) {
            // Far away: pick the heading that needs the least climb over the
            // terrain ahead, keeping the held one unless another clearly beats it.
            Vec3 goal = to.add(perp.scale(lateral));
            Vec3 toGoal = new Vec3(goal.x - pos.x, 0, goal.z - pos.z).normalize();
            double held = HEADING.getOrDefault(id, 0.0);
            double best = held;
            double bestCost = Double.MAX_VALUE;
            double heldCost = Double.MAX_VALUE;
            double bestRidge = 0;
            double heldRidge = 0;
            // The held heading is scored with the others so its cost is always known. The default
            // of 0 means straight at the goal.
            for (double angle : new double[]{0, 20, -20, 40, -40, 60, -60, held}) {
                Vec3 h = rotate(toGoal, angle);
                double ridge = groundAt(level, pos);
                // Ground is sampled every 6 blocks out to 36, or 18 over water.
                for (double d = 6; d <= (wet ? 18 : 36); d += 6) {
                    ridge = Math.max(ridge, groundAt(level, pos.add(h.scale(d))));
                }
                double climb = Math.max(0, ridge + cruise - (wet ? pos.y : Math.max(pos.y, to.y)));
                // Each degree of turn costs 0.12, so a 40° heading must save 4.8 blocks of climb
                // over straight ahead to win. A pilot that may pass through blocks weighs climb at
                // a quarter.
                double cost = (through ? climb * 0.25 : climb) + Math.abs(angle) * 0.12;
                if (cost < bestCost) {
                    bestCost = cost;
                    best = angle;
                    bestRidge = ridge;
                }
                if (angle == held) {
                    heldCost = cost;
                    heldRidge = ridge;
                }
            }
            // Hysteresis: the held heading stays unless another beats it by more than 3. Without
            // this, headings with near-equal costs would flip every tick.
            if (heldCost <= bestCost + 3.0) {
                best = held;
                bestRidge = heldRidge;
            }
            HEADING.put(id, best);
            Vec3 h = rotate(toGoal, best);
            double y = wet ? bestRidge + cruise : Math.max(to.y + cruise * 0.4, bestRidge + cruise);
            if (through) {
                y = Math.max(to.y, groundAt(level, pos) + cruise);
            }
            aim = new Vec3(pos.x + h.x * 24, y, pos.z + h.z * 24);
        } else {
            HEADING.remove(id);
            Vec3 at = to.add(perp.scale(lateral));
            double ridge = groundAt(level, pos);
            // Near the target, the ridge is sampled every 4 blocks up to the target or 24,
            // whichever is shorter.
            for (double d = 4; d <= Math.min(across, 24); d += 4) {
                ridge = Math.max(ridge, groundAt(level, pos.add(dir.scale(d))));
            }
            if (across > 26) {
                aim = new Vec3(at.x, Math.max(to.y, ridge + clear), at.z);
            } else if (across > 6 && pos.y > to.y + 2) {
                // High above the target: come down short of it first.
                Vec3 side = new Vec3(to.x - dir.x * 10, to.y, to.z - dir.z * 10);
                aim = pos.distanceTo(side) > 3 ? side : to;
            } else {
                aim = to;
            }
            aim = lineUp(level, id, pos, to, aim, across);
        }
        // Keep room from the other racers, and swing out past one straight ahead.
        for (Map.Entry<UUID, Steer> other : STEERING.entrySet()) {
            if (other.getKey().equals(id) || other.getValue().level() != level) continue;
            Entity near = level.getEntity(other.getKey());
            if (near == null) continue;
            Vec3 off = pos.subtract(near.position());
            double d = off.length();
            double room = (mob.getBbWidth() + near.getBbWidth()) / 2.0F + 4.0F;
            if (d < room && d > 1.0E-3) {
                // The push away grows with the overlap: its length is three times (room - d). For
                // example, widths of 1 give room 5, so a racer 3 blocks away is pushed 6 blocks
                // further out.
                aim = aim.add(off.scale((room - d) / d * 3));
            }
            Vec3 ahead = near.position().subtract(pos);
            double forward = ahead.dot(dir);
            double sideways = Math.abs(ahead.dot(perp));
            // A racer within 14 blocks straight ahead and inside the room sideways is passed on
            // this flier's own side: 6 out and 2 up. This only happens while the target is more
            // than 20 away.
            if (forward > 0 && forward < 14 && sideways < room && across > 20) {
                aim = aim.add(perp.scale(style.side() * 6)).add(0, style.side() * 2, 0);
            }
        }
        // The blend reads the stored VELOCITY, not the entity's own motion. Changes the entity's
        // physics makes to its motion between ticks therefore do not carry into the next blend.
        Vec3 v = VELOCITY.getOrDefault(id, Vec3.ZERO);
        // While holding, aim 16 blocks along the current horizontal velocity but keep the chosen
        // height. Below 0.1 blocks/tick there is no usable direction.
        if (HOLD_LINE.getOrDefault(id, 0L) > now && v.horizontalDistanceSqr() > 0.01) {
            Vec3 on = new Vec3(v.x, 0, v.z).normalize();
            aim = new Vec3(pos.x + on.x * 16, aim.y, pos.z + on.z * 16);
        }
        int step = SIDESTEP.getOrDefault(id, 0);
        if (step > 0) {
            SIDESTEP.put(id, step - 1);
            Vec3 sideDir = rotate(dir, 70 * SIDE.getOrDefault(id, 1));
            aim = new Vec3(pos.x + sideDir.x * 8, aim.y, pos.z + sideDir.z * 8);
        } else if (pos.distanceTo(to) < 16 && (mob.horizontalCollision || blockedAhead(level, mob, aim))) {
            ghost(mob, 10);
        } else if (mob.horizontalCollision || blockedAhead(level, mob, aim)) {
            if (!through || !pilot.mayPassThrough(level, mob, aim)) {
                // Blocked: try a sidestep, favouring its own lane side, else climb, else ghost.
                int first = lateral >= 0 ? 1 : -1;
                if (Math.abs(lateral) < 1) first = style.side();
                Integer chosen = null;
                for (int sign : new int[]{first, -first}) {
                    // Each side is tried at 35° then 65°, preferred side first. The first clear
                    // 8-block probe wins.
                    for (double angle : new double[]{35, 65}) {
                        Vec3 sideDir = rotate(dir.lengthSqr() < 1.0E-6
                                ? mob.getLookAngle().multiply(1, 0, 1).normalize() : dir, angle * sign);
                        if (!blockedAhead(level, mob, pos.add(sideDir.scale(8)))) {
                            chosen = sign;
                            break;
                        }
                    }
                    if (chosen != null) break;
                }
                if (chosen != null) {
                    SIDE.put(id, chosen);
                    SIDESTEP.put(id, 12);
                    Vec3 sideDir = rotate(dir, 55 * chosen);
                    // This tick aims 55° off. The following 12 ticks hold 70° through the SIDESTEP
                    // branch above.
                    aim = new Vec3(pos.x + sideDir.x * 8, pos.y, pos.z + sideDir.z * 8);
                } else {
                    int climbing = CLIMBING.merge(id, 1, Integer::sum);
                    // Climbing is allowed for 60 counts and while still 8 blocks below the
                    // ceiling. After that the flier ghosts for 20 ticks and the count starts over.
                    if (climbing <= 60 && pos.y <= groundAt(level, pos) + CEILING - 8) {
                        aim = new Vec3(pos.x + dir.x * 2, pos.y + 8, pos.z + dir.z * 2);
                    } else {
                        ghost(mob, 20);
                        CLIMBING.remove(id);
                    }
                }
            } else {
                ghost(mob, 8);
                pilot.passedThrough(level, mob);
            }
        }
        if (!mob.horizontalCollision) {
            // The climb count decays by one each tick without collision and is dropped when it
            // reaches 1.
            CLIMBING.computeIfPresent(id, (k, c) -> c > 1 ? c - 1 : null);
        }
        // Climbing into a roof: head for an open edge instead.
        if (!through && aim.y > pos.y + 0.5) {
            double roof = roofAbove(level, mob);
            // The aim counts as into the roof once it rises above the roof's underside less half a
            // block.
            if (roof >= 0 && aim.y > pos.y + mob.getBbHeight() + roof - 0.5) {
                Vec3 out = ESCAPE.get(id);
                if (out == null || ESCAPE_UNTIL.getOrDefault(id, 0L) < now
                        || out.distanceToSqr(pos.x, out.y, pos.z) < 4) {
                    out = openEdge(level, mob, aim);
                    if (out != null) {
                        ESCAPE.put(id, out);
                        ESCAPE_UNTIL.put(id, now + 40);
                    }
                }
                if (out != null) {
                    aim = new Vec3(out.x, pos.y, out.z);
                } else {
                    ESCAPE.remove(id);
                    ghost(mob, 20);
                }
            } else {
                ESCAPE.remove(id);
            }
        } else {
            ESCAPE.remove(id);
        }
        // The aim is never more than CEILING above the higher of the ground under the flier and
        // the target.
        aim = new Vec3(aim.x, Math.min(aim.y, Math.max(groundAt(level, pos), to.y) + CEILING), aim.z);
        Vec3 want = aim.subtract(pos);
        double len = want.length();
        if (len < 1.0E-3) return;
        want = want.scale(Math.min(speed, len) / len);
        // Per tick, velocity moves this fraction of the way toward the wanted one, between 8% and
        // 35%. This is why fliers curve instead of snapping onto a new aim.
        double turn = Mth.clamp(pilot.turnRate(mob), 0.08, 0.35);
        v = v.add(want.subtract(v).scale(turn));
        VELOCITY.put(id, v);
        mob.setDeltaMovement(v);
        mob.hasImpulse = true;
        face(mob, v);
        if (slowed(mob) && now % 4 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y + mob.getBbHeight(), pos.z,
                    3, 0.6, 0.3, 0.6, 0.02);
        }
        unstick(mob, len);
        progress(level, mob, to);
        keepLoaded(level, mob);
    }

    /**
     * Near the next gate, swing out onto the gate's axis so the racer passes
     * through it straight instead of cutting across.
     */
    private static Vec3 lineUp(ServerLevel level, UUID id, Vec3 pos, Vec3 to, Vec3 aim, double across) {
        if (across < 3) return aim;
        Races.Running race = Races.raceOf(level, id).orElse(null);
        // Line up only when the target sits within 6 blocks of the next gate's centre. Otherwise
        // the target is something other than a gate.
        if (race == null || race.nextGateCentre(id).filter(centre -> centre.distanceToSqr(to) < 36).isEmpty()) {
            return aim;
        }
        Vec3 flat = new Vec3(to.x - pos.x, 0, to.z - pos.z);
        Vec3 axis = race.nextGateAxis(id).orElse(flat.normalize());
        // Orient the axis along the direction of approach, so "back" always means the near side of
        // the gate.
        Vec3 through = axis.dot(flat) < 0 ? axis.reverse() : axis;
        double along = through.dot(flat);
        double side = Math.sqrt(Math.max(0, flat.lengthSqr() - along * along));
        if (along > LINE_UP_FROM && side > 1.5) {
            // Swing out to a point on the axis short of the gate: 60% of the distance along it,
            // clamped to 6..14. For example, 20 blocks along gives a point 12 blocks back.
            double back = Mth.clamp(along * 0.6, 6.0, 14.0);
            return new Vec3(to.x - through.x * back, aim.y, to.z - through.z * back);
        }
        // Already on the axis or close: aim 8 past the gate so the flier carries straight through
        // instead of stopping at its centre.
        return new Vec3(to.x + through.x * 8, aim.y, to.z + through.z * 8);
    }

    /** Ghost a racer that has not got any closer to the same target for five seconds. */
    private static void progress(ServerLevel level, Mob mob, Vec3 to) {
        UUID id = mob.getUUID();
        long now = level.getGameTime();
        double d = mob.position().distanceTo(to);
        Vec3 was = BEST_TO.get(id);
        // The same target means within 6 blocks of the one recorded. Progress needs 2 blocks
        // closer than the best so far.
        if (was != null && was.distanceToSqr(to) <= 36
                && d >= BEST.getOrDefault(id, Double.MAX_VALUE) - 2) {
            // 100 ticks, five seconds at 20 ticks a second, without progress while more than 6
            // away ghosts it for 25 ticks. The timer then restarts from the current distance.
            if (d > 6 && now - BEST_AT.getOrDefault(id, now) > 100) {
                ghost(mob, 25);
                BEST.put(id, d);
                BEST_AT.put(id, now);
            }
            return;
        }
        BEST.put(id, d);
        BEST_AT.put(id, now);
        BEST_TO.put(id, to);
    }

    /** The gap to the nearest solid block above the mob's corners and centre, or -1 for none. */
    private static double roofAbove(ServerLevel level, Mob mob) {
        AABB box = mob.getBoundingBox();
        double top = box.maxY;
        // Corner probes are pulled in by 0.2 so they stay inside the body's own columns.
        double half = Math.max(0, mob.getBbWidth() / 2.0F - 0.2);
        double cx = mob.getX();
        double cz = mob.getZ();
        double[][] at = {{cx, cz}, {cx - half, cz - half}, {cx + half, cz - half},
                {cx - half, cz + half}, {cx + half, cz + half}};
        int start = Mth.floor(top);
        double nearest = -1;
        for (double[] c : at) {
            int x = Mth.floor(c[0]);
            int z = Mth.floor(c[1]);
            // A column whose heightmap top is at or below the head has nothing solid above and is
            // skipped.
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) <= start) continue;
            for (int y = start; y <= start + ROOF_LOOK; y++) {
                BlockPos p = new BlockPos(x, y, z);
                if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                    double gap = Math.max(0, y - top);
                    if (nearest < 0 || gap < nearest) nearest = gap;
                    break;
                }
            }
        }
        return nearest;
    }

    /**
     * The cheapest reachable point, in sixteen directions, where the ground
     * drops to the mob's level or below — the way out from under a roof.
     */
    @Nullable
    private static Vec3 openEdge(ServerLevel level, Mob mob, Vec3 aim) {
        Vec3 pos = mob.position();
        Vec3 middle = pos.add(0, mob.getBbHeight() / 2.0F, 0);
        Vec3 toward = new Vec3(aim.x - pos.x, 0, aim.z - pos.z);
        toward = toward.lengthSqr() < 1.0E-6 ? mob.getLookAngle().multiply(1, 0, 1).normalize()
                : toward.normalize();
        double margin = mob.getBbWidth() / 2.0F + 1.0F;
        Vec3 best = null;
        double bestCost = Double.MAX_VALUE;
        for (int i = 0; i < 16; i++) {
            double angle = i * 22.5;
            Vec3 dir = rotate(toward, angle);
            // The turn counts the shorter way round. Each degree adds 0.1, so a 90° turn costs as
            // much as 9 more blocks.
            double turn = Math.min(angle, 360 - angle);
            double d = 3;
            while (d <= EDGE_LOOK) {
                Vec3 p = pos.add(dir.scale(d));
                Vec3 pm = p.add(0, mob.getBbHeight() / 2.0F, 0);
                // A direction is given up at the first block between the body's middle and the
                // probe.
                if (level.clip(new ClipContext(middle, pm, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
                        .getType() != HitResult.Type.MISS) {
                    break;
                }
                Vec3 beyond = p.add(dir.scale(margin));
                // Open means ground at the probe and a body's margin beyond it is no more than
                // half a block above the feet.
                if (groundAt(level, p) > pos.y + 0.5 || groundAt(level, beyond) > pos.y + 0.5) {
                    d += 3;
                    continue;
                }
                double cost = d + turn * 0.1;
                if (cost < bestCost) {
                    bestCost = cost;
                    best = beyond.add(dir.scale(2));
                }
                break;
            }
        }
        return best;
    }

    /** Turn body, head and look along the velocity. */
    private static void face(Mob mob, Vec3 v) {
        if (v.horizontalDistanceSqr() <= 0.02) return;
        float yaw = (float) (Mth.atan2(v.z, v.x) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        mob.setXRot(Mth.clamp((float) (-Mth.atan2(v.y, Math.sqrt(v.horizontalDistanceSqr())) * (180.0 / Math.PI)),
                -45.0F, 45.0F));
        Vec3 pos = mob.position();
        mob.getLookControl().setLookAt(pos.x + v.x * 20, mob.getEyeY() + v.y * 20, pos.z + v.z * 20);
    }

    /** Rotate a flat direction about the vertical axis. */
    private static Vec3 rotate(Vec3 flat, double degrees) {
        double r = Math.toRadians(degrees);
        double c = Math.cos(r);
        double sn = Math.sin(r);
        return new Vec3(flat.x * c - flat.z * sn, 0, flat.x * sn + flat.z * c);
    }

    /** Is there a block within a few blocks toward {@code aim}, at low, middle or high body height? */
    private static boolean blockedAhead(ServerLevel level, Mob mob, Vec3 aim) {
        Vec3 middle = mob.position().add(0, mob.getBbHeight() / 2.0F, 0);
        Vec3 path = aim.add(0, mob.getBbHeight() / 2.0F, 0).subtract(middle);
        double length = path.length();
        if (length < 1.0E-3) return false;
        double reach = Math.min(length, mob.getBbWidth() / 2.0F + 3.0F);
        Vec3 step = path.scale(reach / length);
        // Casts from the middle, near the top and near the bottom of the body, out to half the
        // width plus 3 blocks.
        for (double share : new double[]{0.5, 0.9, 0.15}) {
            Vec3 from = mob.position().add(0, mob.getBbHeight() * share, 0);
            HitResult hit = level.clip(new ClipContext(from, from.add(step), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, mob));
            if (hit.getType() != HitResult.Type.MISS) return true;
        }
        return false;
    }

    /**
     * Counts down ghost ticks, and every second checks whether the racer has
     * stood still while far from its target: jump first, then hop up onto free
     * space ahead, and for a flier pass through blocks for a moment.
     */
    private static void unstick(Mob mob, double toGo) {
        UUID id = mob.getUUID();
        // While ghosting, only the countdown runs. Physics returns on the last tick, and the stuck
        // check is skipped.
        int free = FREE.getOrDefault(id, 0);
        if (free > 0) {
            FREE.put(id, free - 1);
            if (free == 1) mob.noPhysics = false;
            return;
        }
        Vec3 last = LAST.get(id);
        // After the first sample, the stuck check runs once every 20 ticks.
        if (last != null && mob.tickCount % 20 != 0) return;
        // Still means it moved less than a block since the last sample while more than 3 from its
        // target.
        boolean still = last != null && toGo > 3 && last.distanceToSqr(mob.position()) < 1;
        STILL.put(id, still ? STILL.getOrDefault(id, 0) + 1 : 0);
        LAST.put(id, mob.position());
        if (!still) return;
        if (mob.onGround() && !mob.isNoGravity()) {
            mob.getJumpControl().jump();
            PATHED.remove(id);
            // A grounded walker only jumps the first time, with its path dropped so it is asked
            // for again. It hops on the second still sample in a row.
            if (STILL.get(id) < 2) return;
        }
        if (!mob.isNoGravity()) {
            Vec3 ahead = mob.getLookAngle().multiply(1, 0, 1);
            // Try to place the body a few heights up, from 1.2 in steps of 1, 1.2 blocks ahead. It
            // goes to the lowest one where the box fits.
            for (double up = 1.2; up <= 3.2; up += 1.0) {
                Vec3 p = mob.position().add(ahead.normalize().scale(1.2)).add(0, up, 0);
                if (mob.level().noCollision(mob, mob.getBoundingBox().move(p.subtract(mob.position())))) {
                    mob.teleportTo(p.x, p.y, p.z);
                    break;
                }
            }
            return;
        }
        // Without gravity, a flier that is stuck passes through blocks for 15 ticks.
        mob.noPhysics = true;
        FREE.put(id, 15);
    }

    /** Is the topmost motion-blocking block in this column a fluid? */
    private static boolean overWater(ServerLevel level, Vec3 at) {
        int x = Mth.floor(at.x);
        int z = Mth.floor(at.z);
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // The heightmap value is the first free block, so the block below it is the top one.
        return !level.getFluidState(new BlockPos(x, top - 1, z)).isEmpty();
    }

    private static double groundAt(ServerLevel level, Vec3 at) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(at.x), Mth.floor(at.z));
    }
}
