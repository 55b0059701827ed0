package net.lorrotix.berksheeplesson.entity.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared flock logic for frightened sheep: spotting threats, flock membership,
 * ring positions and the search for shelter.
 */
public final class SheepFlock {

    /** Range at which a threat frightens a sheep. */
    public static final double FEAR_RANGE = 16.0D;

    /** Range in which a seen threat keeps a frightened sheep from calming down. */
    public static final double CALM_RANGE = 24.0D;

    /** A wild wolf this close frightens sheep even when it is not chasing them. */
    public static final double NOTICE_RANGE = 8.0D;
    /** Furthest distance a leader runs in one step. */
    public static final int RUN_STEP = 10;
    /** Distance at which a run goal counts as reached. */
    public static final double RUN_ARRIVE = 3.0D;

    /** Range in which flock members and leaders are looked up. */
    public static final double JOIN_RANGE = 12.0D;

    /** Smallest and largest flock cap. */
    public static final int SMALLEST = 4;
    /**
     * form() picks a cap from SMALLEST to LARGEST inclusive.
     */
    public static final int LARGEST = 5;

    /** Knockback strength and cooldown in ticks of a kick out of a flock. */
    public static final double KICK = 2.5D;
    /**
     * The cooldown belongs to the leader and passes to an heir.
     */
    public static final int KICK_COOLDOWN = 40;

    /**
     * Ticks a shoved sheep stands still.
     */
    public static final int STAGGER = 15;

    /** Ring radius in the open. */
    public static final double RING = 1.75D;
    /** Ring radius inside a shelter. */
    public static final double SHELTERED_RING = 1.0D;
    /** Distance from a flock's centre at which an outsider may try to push in. */
    public static final double ARRIVE = 4.25D;

    /** Distance from the centre at which an outsider waits. */
    private static final double EDGE = 3.0D;

    /**
     * The shelter search samples every SHELTER_STEP-th column within SHELTER_RANGE, 13 by 13
     * columns, each at heights -SHELTER_DEPTH..+SHELTER_DEPTH, so up to 1183 spots. A wall counts
     * within SHELTER_REACH blocks, spots within SHELTER_CLEAR of the threat are skipped, and only
     * the best SHELTER_TRIES are pathfound.
     */
    private static final int SHELTER_RANGE = 12;
    private static final int SHELTER_STEP = 2;
    private static final int SHELTER_DEPTH = 3;
    private static final int SHELTER_REACH = 6;
    private static final double SHELTER_CLEAR = 4.0D;
    private static final int SHELTER_TRIES = 3;
    /** Horizontal range checked for fence gates. */
    private static final int AT_GATE = 4;


    /**
     * Only static helpers.
     */
    private SheepFlock() {
    }

    // ---- Judgement ------------------------------------------------------------------------

    @Nullable
    public static LivingEntity threatNear(BerkianSheep sheep) {
        return threatNear(sheep, FEAR_RANGE);
    }

    /**
     * The nearest frightening creature within range.
     *
     * @param range search radius in blocks.
     */
    @Nullable
    public static LivingEntity threatNear(BerkianSheep sheep, double range) {
        LivingEntity nearest = null;
        // Starting best at range squared trims the box query to a sphere. On a tie, the first
        // creature found is kept.
        double best = range * range;

        for (LivingEntity creature : sheep.level().getEntitiesOfClass(
                LivingEntity.class, sheep.getBoundingBox().inflate(range), SheepFlock::kindToFear
        )) {
            double away = creature.distanceToSqr(sheep);

            // Distance is checked first, so farther creatures skip the frightening check.
            if (away > best) {
                continue;
            }

            if (frightening(creature, away)) {
                best = away;
                nearest = creature;
            }
        }

        return nearest;
    }

    /** Whether this kind of creature can frighten sheep at all. */
    private static boolean kindToFear(LivingEntity creature) {
        return creature instanceof Wolf || creature.getType().is(ModTags.Entities.FRIGHTENS_SHEEP);
    }

    /**
     * Whether this creature frightens sheep right now.
     *
     * @param awaySqr squared distance from the sheep.
     */
    private static boolean frightening(LivingEntity creature, double awaySqr) {
        if (!creature.isAlive()) {
            return false;
        }

        if (creature instanceof Wolf wolf) {
            if (wolf.isTame()) {
                // Tame wolves only frighten while hunting or herding sheep.
                return wolf.getTarget() instanceof BerkianSheep || WolfHerding.isHerding(wolf);
            }
            // A wild wolf always frightens within NOTICE_RANGE (8). Further out, it frightens only
            // while chasing or targeting a sheep.
            return awaySqr <= NOTICE_RANGE * NOTICE_RANGE
                    || WolfHerding.isChasing(wolf)
                    || wolf.getTarget() instanceof BerkianSheep;
        }

        // Wolves are decided above, so this applies to owned creatures of the tagged kinds.
        if (creature instanceof OwnableEntity pet && pet.getOwnerUUID() != null) {
            return false; // Owned pets do not frighten sheep.
        }

        return true;
    }

    // ---- Herding --------------------------------------------------------------------------

    /**
     * Where a herding wolf is driving the sheep.
     *
     * @return the target, or {@code null} if the threat is not a wolf driving sheep.
     */
    @Nullable
    public static Vec3 drivenTo(@Nullable LivingEntity threat) {
        return threat instanceof Wolf wolf ? WolfHerding.drivingTo(wolf) : null;
    }

    // ---- Shelter --------------------------------------------------------------------------

    /** Whether the spot is enclosed like a pen. */
    public static boolean penned(Level level, BlockPos at) {
        // enclosure is positive only for four walls, or three with a roof.
        return enclosure(level, at) > 0;
    }

    /** Whether a fence gate is close to the spot. */
    public static boolean atGate(Level level, BlockPos at) {
        // Checks a 9 by 3 by 9 box, one block above and below.
        for (BlockPos pos : BlockPos.betweenClosed(
                at.offset(-AT_GATE, -1, -AT_GATE),
                at.offset(AT_GATE, 1, AT_GATE)
        )) {
            if (level.getBlockState(pos).is(BlockTags.FENCE_GATES)) {
                return true;
            }
        }
        return false;
    }

    // ---- Joining the flock ----------------------------------------------------------------

    /** The living members of the leader's flock nearby, oldest first. */
    public static List<BerkianSheep> membersOf(BerkianSheep leader) {
        // A sheep with no flock has no members.
        UUID id = leader.flockId();
        if (id == null) {
            return List.of();
        }

        AABB around = leader.getBoundingBox().inflate(JOIN_RANGE);
        List<BerkianSheep> found = leader.level().getEntitiesOfClass(
                BerkianSheep.class, around, other -> other.isAlive() && id.equals(other.flockId())
        );

        // Sorting by join time, then UUID, gives the same order on every call. leave() takes its
        // heir from the front, and slot fallbacks use this order. Members beyond JOIN_RANGE of the
        // leader are left out.
        found.sort(Comparator.comparingLong(BerkianSheep::joinedAt)
                .thenComparing((Function<BerkianSheep, UUID>) Entity::getUUID));
        return found;
    }

    /** The leader of the sheep's flock if it is alive and nearby. */
    @Nullable
    public static BerkianSheep leaderOf(BerkianSheep sheep) {
        UUID id = sheep.flockId();
        if (id == null) {
            return null;
        }

        // A sheep whose flock id is its own UUID leads itself.
        if (id.equals(sheep.getUUID())) {
            return sheep;
        }

        AABB around = sheep.getBoundingBox().inflate(JOIN_RANGE);
        for (BerkianSheep other : sheep.level().getEntitiesOfClass(BerkianSheep.class, around)) {
            if (!other.isAlive()) {
                continue;
            }
            // The leader must still hold its own UUID as flock id. Once it has left or joined
            // another flock, its former members find no leader.
            if (id.equals(other.getUUID()) && id.equals(other.flockId())) {
                return other;
            }
        }

        return null;
    }

    /** The nearest other flock leader, optionally only one whose flock has room. */
    @Nullable
    public static BerkianSheep nearestLeader(BerkianSheep sheep, boolean withRoom) {
        AABB around = sheep.getBoundingBox().inflate(JOIN_RANGE);
        BerkianSheep nearest = null;
        double best = Double.MAX_VALUE;

        for (BerkianSheep other : sheep.level().getEntitiesOfClass(BerkianSheep.class, around)) {
            if (other == sheep || !other.isAlive() || !other.isFlockLeader()) {
                continue;
            }
            double away = other.distanceToSqr(sheep);
            // Distance is checked before membersOf so the costlier count runs only for closer
            // leaders.
            if (away >= best) {
                continue;
            }
            // Only members within JOIN_RANGE of the leader count, so a flock with stragglers can
            // look as if it has room.
            if (withRoom && membersOf(other).size() >= other.flockCap()) {
                continue;
            }
            best = away;
            nearest = other;
        }

        return nearest;
    }

    /** How many frightened sheep nearby have no flock. */
    public static int outcastsNear(BerkianSheep sheep) {
        AABB around = sheep.getBoundingBox().inflate(JOIN_RANGE);
        // The asking sheep counts too when it is frightened and flockless.
        return sheep.level().getEntitiesOfClass(
                BerkianSheep.class,
                around,
                other -> other.isAlive() && other.isFrightened() && other.flockId() == null
        ).size();
    }

    /** Makes the sheep the leader of a new flock with a random cap. */
    public static void form(BerkianSheep sheep) {
        // nextInt(2) gives 0 or 1, so the cap is 4 or 5.
        int cap = SMALLEST + sheep.getRandom().nextInt(LARGEST - SMALLEST + 1);
        // Using its own UUID as flock id is what makes a sheep a leader.
        sheep.setFlock(sheep.getUUID(), cap, sheep.level().getGameTime());
        sheep.setRingCentre(sheep.position());
        sheep.setRingSlot(0);
    }

    /** Adds the sheep to the leader's flock in the first free ring slot. */
    public static void join(BerkianSheep sheep, BerkianSheep leader) {
        // At least one slot, so a cap of 0 still gives slot 0.
        boolean[] taken = new boolean[Math.max(1, leader.flockCap())];
        for (BerkianSheep member : membersOf(leader)) {
            // The sheep's own old slot and out-of-range slots do not block a slot.
            if (member == sheep || member.ringSlot() < 0 || member.ringSlot() >= taken.length) {
                continue;
            }
            taken[member.ringSlot()] = true;
        }

        int slot = 0;
        // The loop stops at the last slot. With cap 5 and slots 0, 1, 2 and 4 taken, the sheep
        // gets 3; with all taken, it shares slot 4.
        while (slot < taken.length - 1 && taken[slot]) {
            slot++;
        }

        // Joining now puts the sheep last in membersOf order.
        sheep.setFlock(leader.flockId(), leader.flockCap(), sheep.level().getGameTime());
        sheep.setRingSlot(slot);
    }

    /**
     * Lets a newcomer push into a full flock. The newest painted member is kicked out and
     * the newcomer takes its place; with no painted member, the newcomer is kicked away.
     *
     * @return whether a swap was performed.
     */
    public static boolean kickFrom(BerkianSheep leader, BerkianSheep newcomer, LivingEntity threat) {
        long now = leader.level().getGameTime();
        // A leader on cooldown refuses before anything else, and the caller keeps waiting at the
        // edge.
        if (now < leader.nextKickAt()) {
            return false;
        }

        List<BerkianSheep> members = membersOf(leader);
        // The last painted sheep in oldest-first order is the newest painted one.
        BerkianSheep victim = newestPainted(members);
        boolean swapped = victim != null;

        if (victim == null) {
            victim = newcomer;
        }

        // The cooldown starts even when the newcomer is the one shoved, so it cannot retry this
        // leader for 40 ticks.
        leader.setNextKickAt(now + KICK_COOLDOWN);

        if (swapped) {
            // leave() works on the list taken above, so any heir comes from it.
            leave(victim, members);

            // The leader may have changed if the victim led the flock.
            BerkianSheep host = null;
            // Any remaining member leads to the current leader through its flock id.
            for (BerkianSheep member : members) {
                if (member == victim || !member.isAlive()) {
                    continue;
                }
                host = leaderOf(member);
                if (host != null) {
                    break;
                }
            }

            if (host != null) {
                join(newcomer, host);
            } else {
                // With no one left to host, the newcomer starts a flock of its own.
                form(newcomer);
            }
        }

        // Whoever is shoved, victim or newcomer, is knocked back, staggered and marked kicked.
        shove(victim, threat);
        return swapped;
    }

    /** The last painted sheep in the list. */
    @Nullable
    private static BerkianSheep newestPainted(List<BerkianSheep> members) {
        BerkianSheep found = null;
        for (BerkianSheep member : members) {
            if (member.hasPaint()) {
                found = member;
            }
        }
        return found;
    }

    /** Knocks the sheep away from the threat and staggers it. */
    private static void shove(BerkianSheep victim, LivingEntity threat) {
        victim.getNavigation().stop();
        victim.setStaggeredUntil(victim.level().getGameTime() + STAGGER);
        victim.setKicked(true);
        victim.knockback(KICK, threat.getX() - victim.getX(), threat.getZ() - victim.getZ());
        // A null player plays the sound to everyone nearby.
        victim.level().playSound(null, victim, SoundEvents.WOOL_HIT, SoundSource.NEUTRAL, 1.0F, 1.2F);
    }

    /** Removes the sheep from its flock; a leaving leader hands the flock to the oldest remaining member. */
    public static void leave(BerkianSheep sheep, List<BerkianSheep> members) {
        if (sheep.isFlockLeader()) {
            BerkianSheep heir = null;
            for (BerkianSheep member : members) {
                // members is oldest first, so the heir is the oldest living member.
                if (member != sheep && member.isAlive()) {
                    heir = member;
                    break;
                }
            }

            if (heir != null) {
                int cap = sheep.flockCap();
                long ready = sheep.nextKickAt();

                // The heir keeps its own join time, and the cap and kick cooldown carry over.
                heir.setFlock(heir.getUUID(), cap, heir.joinedAt());
                heir.setNextKickAt(ready);

                // Taking over the ring centre and the shelter keeps the flock heading where it
                // was.
                heir.setRingCentre(sheep.ringCentre());
                heir.setShelter(sheep.shelter());

                for (BerkianSheep member : members) {
                    if (member == sheep || member == heir) {
                        continue;
                    }
                    // Others keep their join times, so membersOf order and ring slots are
                    // unchanged.
                    member.setFlock(heir.getUUID(), cap, member.joinedAt());
                }
            } else {
                for (BerkianSheep member : members) {
                    if (member != sheep) {
                        // With no heir, any remaining members are left without a flock.
                        member.setFlock(null, 0, 0L);
                    }
                }
            }
        }

        // A member that is not the leader only clears its own flock.
        sheep.setFlock(null, 0, 0L);
    }

    // ---- Positions on the standing ground -----------------------------------------------------

    /** The ring centre: the shelter, else the leader's ring centre, else the leader itself. */
    public static Vec3 centreOf(BerkianSheep leader) {
        BlockPos shelter = leader.shelter();
        if (shelter != null) {
            // A shelter overrides the ring centre, and the ring sits on the middle of its floor
            // block.
            return Vec3.atBottomCenterOf(shelter);
        }
        Vec3 anchor = leader.ringCentre();
        return anchor != null ? anchor : leader.position();
    }

    /** The average position of the flock's members. */
    public static Vec3 middleOf(BerkianSheep leader) {
        List<BerkianSheep> members = membersOf(leader);
        // Empty when the leader has no flock id.
        if (members.isEmpty()) {
            return leader.position();
        }

        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (BerkianSheep member : members) {
            x += member.getX();
            y += member.getY();
            z += member.getZ();
        }
        return new Vec3(x / members.size(), y / members.size(), z / members.size());
    }

    /** A random spot away from the threat. */
    @Nullable
    public static Vec3 runFrom(BerkianSheep leader, LivingEntity threat) {
        // Picks a spot up to 10 blocks across and 4 up or down, and may return null.
        return DefaultRandomPos.getPosAway(leader, RUN_STEP, 4, threat.position());
    }

    /** The place, or a point at most one run step toward it. */
    public static Vec3 runToward(Vec3 here, Vec3 place) {
        double dx = place.x - here.x;
        double dz = place.z - here.z;
        double away = Math.sqrt(dx * dx + dz * dz);
        if (away <= RUN_STEP) {
            return place;
        }
        // From (0, 64, 0) toward (30, y, 40), the place is 50 away, so the step ends at (6, 64,
        // 8). The height stays that of here.
        return new Vec3(here.x + dx / away * RUN_STEP, here.y, here.z + dz / away * RUN_STEP);
    }

    /** The ring radius, tighter inside a shelter. */
    public static double ringOf(BerkianSheep leader) {
        return leader.shelter() != null ? SHELTERED_RING : RING;
    }

    /** The spot of a slot, spread evenly around the ring. */
    public static Vec3 standingSpot(Vec3 centre, int slot, int cap, double ring) {
        // Slots are 2π/cap apart, starting from +x. With cap 4, slot 1 is a quarter turn, about
        // (0, 0, 1.75) from the centre on an open ring. max guards against cap 0.
        double angle = Math.PI * 2.0D * slot / Math.max(1, cap);
        return centre.add(Math.cos(angle) * ring, 0.0D, Math.sin(angle) * ring);
    }

    /** The point on the flock's edge on the side facing {@code from}. */
    public static Vec3 edgeSpot(Vec3 centre, Vec3 from) {
        double dx = from.x - centre.x;
        double dz = from.z - centre.z;
        double away = Math.sqrt(dx * dx + dz * dz);
        // A sheep on the centre has no direction, so it waits on the +x side.
        if (away < 0.001D) {
            return centre.add(EDGE, 0.0D, 0.0D);
        }
        return centre.add(dx / away * EDGE, 0.0D, dz / away * EDGE);
    }

    /** Whether the sheep is horizontally close enough to the centre. */
    public static boolean arrived(BerkianSheep sheep, Vec3 centre) {
        double dx = sheep.getX() - centre.x;
        double dz = sheep.getZ() - centre.z;
        // ARRIVE (4.25) exceeds EDGE (3.0), so a sheep waiting at its edge spot counts as arrived.
        return dx * dx + dz * dz <= ARRIVE * ARRIVE;
    }

    // ---- Finding a shelter -------------------------------------------------------------

    /**
     * Searches around {@code from} for a reachable enclosed spot that is not near the wolf,
     * preferring the most enclosed spots and then the nearest.
     */
    @Nullable
    public static BlockPos shelterNear(BerkianSheep leader, BlockPos from, @Nullable LivingEntity wolf) {
        Level level = leader.level();
        List<long[]> found = new ArrayList<>();

        for (int dx = -SHELTER_RANGE; dx <= SHELTER_RANGE; dx += SHELTER_STEP) {
            for (int dz = -SHELTER_RANGE; dz <= SHELTER_RANGE; dz += SHELTER_STEP) {
                BlockPos column = from.offset(dx, 0, dz);
                // Unloaded columns are skipped rather than loaded.
                if (!level.isLoaded(column)) {
                    continue;
                }

                for (int dy = -SHELTER_DEPTH; dy <= SHELTER_DEPTH; dy++) {
                    BlockPos spot = column.above(dy);
                    if (!standable(level, spot)) {
                        continue;
                    }
                    // The parameter is whatever threat the leader saw, not only a wolf. A null
                    // threat skips the check.
                    if (wolf != null && wolf.distanceToSqr(Vec3.atBottomCenterOf(spot)) < SHELTER_CLEAR * SHELTER_CLEAR) {
                        continue; // Too close to the wolf.
                    }

                    int score = enclosure(level, spot);
                    if (score > 0) {
                        // Each entry holds the packed position, the score and the squared distance
                        // from the start.
                        found.add(new long[]{spot.asLong(), score, (long) spot.distSqr(from)});
                    }
                }
            }
        }

        // Most enclosed first, then nearest.
        found.sort(Comparator.comparingLong((long[] f) -> -f[1]).thenComparingLong(f -> f[2]));

        // Only the top three are pathfound. If none is reachable, the search returns null even
        // when lower candidates are.
        for (int i = 0; i < Math.min(SHELTER_TRIES, found.size()); i++) {
            BlockPos spot = BlockPos.of(found.get(i)[0]);
            // Accuracy 0: the path must end on the spot itself.
            Path path = leader.getNavigation().createPath(spot, 0);
            if (path != null && path.canReach()) {
                return spot;
            }
        }

        return null;
    }

    /** Solid ground below, two free blocks and no fluid. */
    private static boolean standable(Level level, BlockPos spot) {
        return blocks(level, spot.below())
                && !blocks(level, spot)
                && !blocks(level, spot.above())
                && level.getFluidState(spot).isEmpty();
    }

    /**
     * Counts walls within reach in the four horizontal directions, plus one for a roof.
     * Needs four walls, or three with a roof; otherwise 0.
     */
    private static int enclosure(Level level, BlockPos spot) {
        int walls = 0;
        for (Direction way : Direction.Plane.HORIZONTAL) {
            for (int step = 1; step <= SHELTER_REACH; step++) {
                BlockPos at = spot.relative(way, step);
                // An unloaded block ends that direction without a wall.
                if (!level.isLoaded(at)) {
                    break;
                }
                // A block at foot or head height counts as a wall.
                if (blocks(level, at) || blocks(level, at.above())) {
                    walls++;
                    break;
                }
            }
        }
        if (walls < 3) {
            return 0;
        }

        // Any block over the head space that hides the sky counts as a roof.
        boolean roof = !level.canSeeSky(spot.above());
        if (walls != 4 && !roof) {
            return 0;
        }

        // Scores are 4 for three walls with a roof, 4 for four walls, and 5 for four walls with a
        // roof.
        return walls + (roof ? 1 : 0);
    }

    /** Whether the block has a collision shape. */
    private static boolean blocks(Level level, BlockPos pos) {
        // Any collision shape counts, whatever its height.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
