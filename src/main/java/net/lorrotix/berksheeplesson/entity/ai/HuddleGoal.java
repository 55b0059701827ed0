package net.lorrotix.berksheeplesson.entity.ai;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Makes a frightened sheep gather into a ring flock.
 *
 * <p>The sheep either leads its flock, takes its slot in the ring of a nearby flock,
 * or pushes into a full flock from its edge. The goal runs while a threat has been
 * seen recently.</p>
 */
public class HuddleGoal extends Goal {

    /** Ticks between scans for threats. */
    private static final int LOOK_EVERY = 10;
    /** Ticks between re-deciding the flock and the standing spot. */
    private static final int REGROUP_EVERY = 10;
    /** Leader regroups between shelter searches. */
    private static final int SHELTER_EVERY = 2;
    /** Leader regroups before a new place to run to is picked. */
    private static final int RUN_TIMEOUT = 10;

    /** How far a calmed sheep wanders away from the ring. */
    private static final int SCATTER = 6;
    /** Ticks without a seen threat before the sheep calms down. */
    private static final int CALM_TICKS = 60;

    /**
     * Speed for pathing to a spot further than NEAR away.
     */
    private static final double SPEED = 1.25D;
    /** Speed for the last stretch to the standing spot. */
    private static final double APPROACH = 0.8D;
    /** Beyond this the sheep paths to its spot; closer it walks straight there. */
    private static final double NEAR = 2.5D;
    /** Close enough to count as standing on the spot. */
    private static final double SETTLE = 0.35D;
    /** How far a settled sheep may drift before it moves again. */
    private static final double UNSETTLE = 1.0D;
    /** How far the spot must shift before it is replaced. */
    private static final double MOVED = 0.5D;

    private final BerkianSheep sheep;

    /**
     * Last threat seen. Only a scan that finds something replaces it, so it stays set until stop
     * and the sheep keeps gathering after the threat leaves range.
     */
    @Nullable private LivingEntity threat;

    /**
     * Countdowns: lookIn, regroupIn and repathIn in ticks, shelterIn and runLeft in leader
     * regroups, and calmLeft in ticks until the goal ends.
     */
    private int lookIn;
    private int regroupIn;
    private int shelterIn;
    private int calmLeft;
    private int repathIn;
    private int runLeft;

    /**
     * Ring centre this sheep faces; stop() scatters away from it. Null while there is no ring to
     * face.
     */
    @Nullable private Vec3 centre;
    /**
     * Where the sheep is walking; null means it does not walk.
     */
    @Nullable private Vec3 spot;
    /** The sheep stands on its spot and does not re-path while it stays close. */
    private boolean settled;
    /** A full flock this sheep is trying to push into. */
    @Nullable private BerkianSheep outside;

    public HuddleGoal(BerkianSheep sheep) {
        this.sheep = sheep;
        // Claiming MOVE and LOOK keeps other goals with those flags from steering or turning the
        // sheep while it huddles.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Starting needs a threat within FEAR_RANGE (16), but staying needs one only within
        // CALM_RANGE (24). A threat near the edge therefore does not switch the goal on and off.
        this.threat = SheepFlock.threatNear(this.sheep);
        return this.threat != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Ends once 60 ticks pass with no scan finding a threat; each scan that finds one refills
        // the counter.
        return this.calmLeft > 0;
    }

    @Override
    public void start() {
        this.sheep.setFrightened(true);
        this.calmLeft = CALM_TICKS;
        // Staggered by entity id so a flock does not scan on the same tick.
        int stagger = Math.floorMod(this.sheep.getId(), LOOK_EVERY);
        this.lookIn = stagger;
        this.regroupIn = stagger;
        // Look for shelter on the first regroup.
        this.shelterIn = 0;
        this.runLeft = 0;
        this.repathIn = 0;
    }

    @Override
    public void stop() {
        // Read before leave() and the resets below, which clear the flock and the centre.
        BlockPos standing = this.sheep.blockPosition();

        // Only a sheep stopped by calming down scatters. One stopped with time left, or standing
        // in a pen or near a fence gate, stays put.
        boolean calmed = this.calmLeft <= 0 && !SheepFlock.penned(this.sheep.level(), standing)
                && !SheepFlock.atGate(this.sheep.level(), standing);
        Vec3 ring = this.centre;

        // The member list is taken before leaving so that, if this sheep leads, the oldest
        // remaining member inherits the flock.
        SheepFlock.leave(this.sheep, SheepFlock.membersOf(this.leaderOrSelf()));
        this.sheep.setShelter(null);
        this.sheep.setFrightened(false);
        // Clearing the kicked mark lets the sheep push into full flocks again the next time it is
        // frightened.
        this.sheep.setKicked(false);

        this.threat = null;
        this.centre = null;
        this.spot = null;
        this.settled = false;
        this.outside = null;

        this.sheep.getNavigation().stop();

        if (calmed && ring != null) {
            // Picks a spot up to 6 blocks across and 3 up or down, away from the old ring. If none
            // is found, the sheep stays.
            Vec3 off = DefaultRandomPos.getPosAway(this.sheep, SCATTER, 3, ring);
            if (off != null) {
                this.sheep.getNavigation().moveTo(off.x, off.y, off.z, 1.0D);
            }
        }
    }

    /** The leader of this sheep's flock, or the sheep itself if it has none. */
    private BerkianSheep leaderOrSelf() {
        BerkianSheep leader = SheepFlock.leaderOf(this.sheep);
        return leader == null ? this.sheep : leader;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        // Counts down every tick before the scan, so a scan that finds a threat restores the full
        // 60.
        this.calmLeft--;

        if (--this.lookIn <= 0) {
            this.lookIn = LOOK_EVERY;
            LivingEntity seen = SheepFlock.threatNear(this.sheep, SheepFlock.CALM_RANGE);
            if (seen != null) {
                this.threat = seen;
                this.calmLeft = CALM_TICKS;
            }
        }

        if (this.threat == null) {
            return;
        }

        if (--this.regroupIn <= 0) {
            this.regroupIn = REGROUP_EVERY;

            BerkianSheep leader = this.settle();
            if (leader != null) {
                if (leader == this.sheep) {
                    this.lead();
                }
                // The leader also takes a slot on its own ring, slot 0 when it formed the flock.
                this.stand(leader);
            } else if (this.outside != null) {
                this.press(this.outside);
            } else {
                this.centre = null;
                this.aim(null);
            }
        }

        // Walking runs every tick; regrouping runs only every 10 ticks.
        this.walk();

        if (this.centre != null) {
            // Looking at eye height keeps the head level while the body turns to the centre.
            this.sheep.getLookControl().setLookAt(this.centre.x, this.sheep.getEyeY(), this.centre.z);
        }
    }

    // ----------------------------------------------------------- Gathering

    /**
     * Finds this sheep's place: its current flock, a nearby flock with room, or a full
     * flock to push into. If none of these fits, the sheep forms its own flock.
     *
     * @return the leader to stand with, or {@code null} when pushing into a full flock.
     */
    @Nullable
    private BerkianSheep settle() {
        BerkianSheep leader = SheepFlock.leaderOf(this.sheep);
        // leaderOf returns only a live leader within JOIN_RANGE, so a flock whose leader strayed
        // further is dropped below.
        if (leader != null) {
            this.outside = null;
            return leader;
        }

        // The flock's leader is gone, so drop the stale membership.
        this.sheep.setFlock(null, 0, 0L);
        this.outside = null;

        BerkianSheep roomy = SheepFlock.nearestLeader(this.sheep, true);
        if (roomy != null) {
            SheepFlock.join(this.sheep, roomy);
            return roomy;
        }

        BerkianSheep full = SheepFlock.nearestLeader(this.sheep, false);
        // A kicked sheep keeps pushing only while fewer than SMALLEST (4) flockless frightened
        // sheep are near, itself included. With more around, it founds a flock they can join.
        if (full != null && (!this.sheep.wasKicked() || SheepFlock.outcastsNear(this.sheep) < SheepFlock.SMALLEST)) {
            this.outside = full;
            return null;
        }

        SheepFlock.form(this.sheep);
        return this.sheep;
    }

    /**
     * Steers the flock as its leader: toward where a herding wolf drives it, into a
     * nearby shelter, or away from the nearest threat.
     */
    private void lead() {
        // Once a shelter is chosen the leader keeps it.
        if (this.sheep.shelter() != null) {
            return;
        }

        Vec3 here = SheepFlock.middleOf(this.sheep);
        LivingEntity near = SheepFlock.threatNear(this.sheep, SheepFlock.FEAR_RANGE);

        Vec3 driven = SheepFlock.drivenTo(near);
        if (driven != null) {
            // Within RUN_ARRIVE of the driven target, the ring sits on it, and a penned target
            // becomes the shelter. Further away, the ring moves at most RUN_STEP toward it per
            // regroup. The return skips the shelter search while driven.
            if (flat(here, driven) < SheepFlock.RUN_ARRIVE) {
                BlockPos at = BlockPos.containing(driven);
                if (SheepFlock.penned(this.sheep.level(), at)) {
                    this.sheep.setShelter(at);
                }
                this.sheep.setRingCentre(driven);
            } else {
                this.sheep.setRingCentre(SheepFlock.runToward(here, driven));
            }
            return;
        }

        // With SHELTER_EVERY at 2, the costly search runs on every second regroup, about every 20
        // ticks.
        if (--this.shelterIn <= 0) {
            this.shelterIn = SHELTER_EVERY;
            BlockPos refuge = SheepFlock.shelterNear(this.sheep, BlockPos.containing(here), near);
            if (refuge != null) {
                this.sheep.setShelter(refuge);
                return;
            }
        }

        // With no threat within FEAR_RANGE, the ring stays where it is.
        if (near == null) {
            return;
        }

        Vec3 goal = this.sheep.ringCentre();
        boolean reached = goal == null || flat(here, goal) < SheepFlock.RUN_ARRIVE;

        // A goal clearly closer to the threat than the flock would run the flock into it.
        boolean towardWolf = goal != null
                && near.position().distanceTo(goal) + 2.0D < near.position().distanceTo(here);

        // runLeft counts regroups, so a goal not reached within 10 of them (about 100 ticks) is
        // replaced. If no spot is found, runLeft stays at or below zero and the next regroup tries
        // again.
        if (reached || towardWolf || --this.runLeft <= 0) {
            Vec3 next = SheepFlock.runFrom(this.sheep, near);
            if (next != null) {
                this.sheep.setRingCentre(next);
                this.runLeft = RUN_TIMEOUT;
            }
        }
    }

    /** Horizontal distance, ignoring height. */
    private static double flat(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Aims for this sheep's slot on the leader's ring. */
    private void stand(BerkianSheep leader) {
        this.centre = SheepFlock.centreOf(leader);
        int slot = this.sheep.ringSlot();
        // A negative slot falls back to the sheep's place in the oldest-first member list. A sheep
        // not in the list gets slot 0.
        if (slot < 0) {
            List<BerkianSheep> members = SheepFlock.membersOf(leader);
            slot = Math.max(0, members.indexOf(this.sheep));
        }
        this.aim(SheepFlock.standingSpot(this.centre, slot, leader.flockCap(), SheepFlock.ringOf(leader)));
    }

    /**
     * Pushes into a full flock from its edge. Once close enough, the sheep tries to kick
     * a member out and take its place.
     */
    private void press(BerkianSheep full) {
        this.centre = SheepFlock.centreOf(full);

        // The kick is tried only when the sheep is not staggered and is within ARRIVE (4.25) of
        // the centre; the edge spot at 3 counts as arrived. On success, outside is cleared and the
        // next regroup finds the new leader.
        if (!this.sheep.isStaggered() && SheepFlock.arrived(this.sheep, this.centre)
                && SheepFlock.kickFrom(full, this.sheep, this.threat)) {
            this.outside = null;
            return;
        }

        this.aim(SheepFlock.edgeSpot(this.centre, this.sheep.position()));
    }

    // ------------------------------------------------------------- Walking

    private void aim(@Nullable Vec3 where) {
        if (where == null) {
            this.spot = null;
            this.settled = false;
            return;
        }
        // Compared squared, so the spot moves only for shifts over 0.5 blocks, and smaller drifts
        // of the centre do not restart pathing. Setting repathIn to 0 asks for a new path on the
        // next walk.
        if (this.spot == null || this.spot.distanceToSqr(where) > MOVED * MOVED) {
            this.spot = where;
            this.settled = false;
            this.repathIn = 0;
        }
    }

    private void walk() {
        if (this.spot == null) {
            return;
        }

        if (this.sheep.isStaggered()) {
            // A kicked sheep stands still until the stagger wears off.
            this.sheep.getNavigation().stop();
            return;
        }

        double dx = this.spot.x - this.sheep.getX();
        double dz = this.spot.z - this.sheep.getZ();
        double away = Math.sqrt(dx * dx + dz * dz);

        // A sheep settles within 0.35 but moves again only beyond 1.0, so small nudges from
        // flockmates do not start it walking.
        if (this.settled) {
            if (away <= UNSETTLE) {
                return;
            }
            this.settled = false;
        }

        if (away > NEAR) {
            // A fresh path at most every 10 ticks.
            if (--this.repathIn <= 0) {
                this.repathIn = 10;
                this.sheep.getNavigation().moveTo(this.spot.x, this.spot.y, this.spot.z, SPEED);
            }
        } else if (away > SETTLE) {
            // Close to the spot: walk straight there instead of pathing.
            this.sheep.getNavigation().stop();
            // The navigation is stopped first so a path in progress does not steer the sheep
            // elsewhere.
            this.sheep.getMoveControl().setWantedPosition(this.spot.x, this.spot.y, this.spot.z, APPROACH);
        } else {
            this.sheep.getNavigation().stop();
            this.settled = true;
        }
    }
}
