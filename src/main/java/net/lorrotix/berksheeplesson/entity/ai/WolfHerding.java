/*
 * Adds sheep behaviour to each wolf that joins a server level: a circling goal for wild wolves, a
 * driving goal for tamed wolves and a target goal that lets wild wolves hunt berkian sheep. Both
 * movement goals work the same way. canUse throttles itself and picks a nearby sheep, start sets a
 * tick budget, tick rebuilds the path every ten ticks around the flock centre and ring that
 * SheepFlock reports, and stop sets a rest period before the goal can run again. The driving goal
 * finds the fence gate nearest the sheep and a spot beside it, then keeps the wolf on the far side
 * of the flock from that spot. A target-change listener cancels any attempt by a tamed wolf to
 * target a berkian sheep, and static queries report which goal a wolf is running.
 */
package net.lorrotix.berksheeplesson.entity.ai;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NonTameRandomTargetGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Gives wolves behaviour around berkian sheep: wild wolves circle and harass
 * them, while tamed wolves near their owner drive them to the nearest fence gate.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class WolfHerding {
    /**
     * Goal selectors run lower numbers first, so driving and hunting outrank circling. Circling
     * and driving never compete, since one needs a wild wolf and the other a tamed one.
     */
    private static final int PRIORITY = 6;
    private static final int PREY_PRIORITY = 5;
    private static final int HERD_PRIORITY = 5;

    private WolfHerding() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Goals run only on the server, so client copies of wolves are left untouched.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Wolf wolf)) {
            return;
        }
        // These checks keep a wolf that joins a level again from getting a second copy of a goal.
        if (!has(wolf, Chase.class)) {
            wolf.goalSelector.addGoal(PRIORITY, new Chase(wolf));
        }
        if (!has(wolf, Herd.class)) {
            wolf.goalSelector.addGoal(HERD_PRIORITY, new Herd(wolf));
        }
        // has only looks at goalSelector, so the target goal is checked against targetSelector
        // here.
        boolean hunts = wolf.targetSelector.getAvailableGoals().stream()
                .anyMatch(wrapped -> wrapped.getGoal() instanceof Prey);
        if (!hunts) {
            wolf.targetSelector.addGoal(PREY_PRIORITY, new Prey(wolf));
        }
    }

    /**
     * Whether the wolf is currently circling sheep.
     */
    static boolean isChasing(Wolf wolf) {
        // Only a running goal counts; a Chase that is registered but idle gives false.
        return wolf.goalSelector.getAvailableGoals().stream()
                .filter(WrappedGoal::isRunning)
                .anyMatch(wrapped -> wrapped.getGoal() instanceof Chase);
    }

    /**
     * Whether the wolf is currently driving a sheep towards a gate.
     */
    static boolean isHerding(Wolf wolf) {
        return herdOf(wolf) != null;
    }

    /**
     * Where the herded sheep is being driven to, or null when the wolf is idle.
     */
    @Nullable
    static Vec3 drivingTo(Wolf wolf) {
        Herd herd = herdOf(wolf);
        return herd == null ? null : herd.target;
    }

    @Nullable
    private static Herd herdOf(Wolf wolf) {
        // Shared by isHerding and drivingTo; null means no Herd goal is running.
        return wolf.goalSelector.getAvailableGoals().stream()
                .filter(WrappedGoal::isRunning)
                .map(WrappedGoal::getGoal)
                .filter(Herd.class::isInstance)
                .map(Herd.class::cast)
                .findFirst()
                .orElse(null);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Wolf wolf)) {
            return;
        }
        // Cancelling the event keeps the wolf's current target, so no source that raises this
        // event can set a tamed wolf on a berkian sheep.
        if (wolf.isTame() && event.getNewAboutToBeSetTarget() instanceof BerkianSheep) {
            event.setCanceled(true);
        }
    }

    /**
     * Lets wild wolves pick berkian sheep as a target.
     */
    static final class Prey extends NonTameRandomTargetGoal<BerkianSheep> {
        Prey(Wolf wolf) {
            // Every wolf gets this goal, but the parent class only lets it run while the wolf is
            // not tamed.
            super(wolf, BerkianSheep.class, false, null);
        }
    }

    /**
     * True when a goal of the given class or a subclass is registered on goalSelector, whether it
     * is running or not.
     */
    private static boolean has(Wolf wolf, Class<? extends Goal> kind) {
        return wolf.goalSelector.getAvailableGoals().stream()
                .anyMatch(wrapped -> kind.isInstance(wrapped.getGoal()));
    }

    /**
     * Drives a sheep, or the flock around it, towards a nearby fence gate while the wolf is tamed
     * and close to its owner. After each run, whether it finished or failed, the goal rests for
     * REST_TICKS game ticks.
     */
    static final class Herd extends Goal {
        /**
         * The gate search reaches 50 blocks from the wolf and 16 blocks up and down, rounded out
         * to whole chunk sections.
         */
        private static final int GATE_RANGE = 50;
        private static final int GATE_DEPTH = 16;
        private static final double SHEEP_RANGE = 16;
        private static final double OWNER_RANGE = 50;
        /**
         * A sheep within 4 blocks of the target spot, measured horizontally, counts as delivered.
         */
        private static final double DELIVERED = 4;
        /**
         * Distance past the flock ring where the wolf stands, on the side away from the target.
         */
        private static final double BEHIND = 3;
        private static final double SPEED = 1.2;
        private static final int REPATH_EVERY = 10;
        /**
         * Counted in repaths, so the gate is looked up again every 10 × REPATH_EVERY = 100 ticks.
         */
        private static final int GATE_EVERY = 10;
        /**
         * Tick budget for one run; tick counts it down and canContinueToUse ends the run at zero.
         */
        private static final int HERD_TICKS = 1200;
        private static final int REST_TICKS = 200;

        private final Wolf wolf;
        @Nullable
        private BerkianSheep quarry;
        @Nullable
        private BlockPos gate;
        /**
         * Spot beside the gate that the sheep is driven to. Null means no gate was found, and the
         * run cannot go on.
         */
        @Nullable
        private Vec3 target;
        private int herdLeft;
        private int repathIn;
        private int gateIn;
        private long restUntil;

        Herd(Wolf wolf) {
            this.wolf = wolf;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!willing()) {
                return false;
            }
            if (wolf.level().getGameTime() < restUntil) {
                return false;
            }
            // A random throttle: only one roll in reducedTickDelay(20) goes on to the entity scan.
            if (wolf.getRandom().nextInt(reducedTickDelay(20)) != 0) {
                return false;
            }
            quarry = pick(null);
            if (quarry == null) {
                return false;
            }
            // canUse fills gate and target itself. A sheep with no gate nearby, or one already at
            // its spot, never starts the goal.
            aimAt(quarry);
            return target != null && !delivered(quarry);
        }

        @Override
        public boolean canContinueToUse() {
            // SHEEP_RANGE² × 4 is 1024, so the run ends once the sheep is 32 blocks away.
            return herdLeft > 0 && willing() && quarry != null && quarry.isAlive()
                    && target != null && wolf.distanceToSqr(quarry) < SHEEP_RANGE * SHEEP_RANGE * 4;
        }

        private boolean willing() {
            // Only a tamed, standing wolf with no attack target and an owner within 50 blocks
            // herds.
            if (!wolf.isTame() || wolf.isOrderedToSit() || wolf.getTarget() != null) {
                return false;
            }
            LivingEntity owner = wolf.getOwner();
            return owner != null && wolf.distanceToSqr(owner) < OWNER_RANGE * OWNER_RANGE;
        }

        @Override
        public void start() {
            herdLeft = HERD_TICKS;
            // Zero makes the first tick repath at once, because --repathIn drops to -1.
            repathIn = 0;
            gateIn = GATE_EVERY;
        }

        @Override
        public void stop() {
            // stop runs however the run ends, so each run is followed by 200 ticks of rest.
            restUntil = wolf.level().getGameTime() + REST_TICKS;
            quarry = null;
            gate = null;
            target = null;
            wolf.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // The budget drops on every tick, including the ticks that skip repathing.
            herdLeft--;
            BerkianSheep sheep = quarry;
            if (sheep == null || target == null) {
                return;
            }
            wolf.getLookControl().setLookAt(sheep, 30, 30);
            // Looking happens every tick, but the path is only rebuilt every REPATH_EVERY ticks.
            if (--repathIn > 0) {
                return;
            }
            repathIn = REPATH_EVERY;
            if (--gateIn <= 0) {
                gateIn = GATE_EVERY;
                // Re-aiming picks up gates that were opened, closed, broken or placed. A null
                // target here ends the run at the next canContinueToUse.
                aimAt(sheep);
                if (target == null) {
                    return;
                }
            }
            // Once a sheep is delivered, the wolf moves on to the nearest other sheep not yet
            // delivered. That sheep is driven to the current target until the next re-aim.
            if (delivered(sheep)) {
                BerkianSheep next = pick(sheep);
                if (next == null) {
                    // No sheep is left to herd, so the run ends at the next canContinueToUse.
                    herdLeft = 0;
                    return;
                }
                quarry = next;
                sheep = next;
            }
            Vec3 middle = sheep.position();
            double edge = 0;
            // When the sheep has a flock leader, the wolf works from the flock centre and stands
            // clear of its ring, not just the single sheep.
            BerkianSheep leader = SheepFlock.leaderOf(sheep);
            if (leader != null) {
                middle = SheepFlock.middleOf(leader);
                edge = SheepFlock.ringOf(leader);
            }
            double dx = middle.x - target.x;
            double dz = middle.z - target.z;
            double away = Math.sqrt(dx * dx + dz * dz);
            // With the centre on the target there is no direction to push from, so this repath is
            // skipped.
            if (away < 0.001) {
                return;
            }
            double back = edge + BEHIND;
            // Example: centre (10, 64, 0), target (0, 64, 0) and ring 2 give away 10 and back 5.
            // The wolf heads to (15, 64, 0), behind the flock on the far side from the gate.
            Vec3 behind = middle.add(dx / away * back, 0, dz / away * back);
            wolf.getNavigation().moveTo(behind.x, behind.y, behind.z, SPEED);
        }

        /**
         * Picks the fence gate nearest the sheep and the spot by it to drive the sheep to.
         */
        private void aimAt(BerkianSheep sheep) {
            gate = nearestGate(wolf.level(), wolf.blockPosition(), sheep.position());
            target = gate == null ? null : gateSpot(wolf.level(), gate, sheep.position());
        }

        private boolean delivered(BerkianSheep sheep) {
            // A penned sheep counts as delivered wherever it stands, even with no target.
            if (SheepFlock.penned(sheep.level(), sheep.blockPosition())) {
                return true;
            }
            if (target == null) {
                return false;
            }
            double dx = sheep.getX() - target.x;
            double dz = sheep.getZ() - target.z;
            return dx * dx + dz * dz <= DELIVERED * DELIVERED;
        }

        @Nullable
        private BerkianSheep pick(@Nullable BerkianSheep not) {
            BerkianSheep best = null;
            // Starting the score at SHEEP_RANGE² drops sheep in the corners of the inflated box
            // that lie more than 16 blocks away.
            double score = SHEEP_RANGE * SHEEP_RANGE;
            for (BerkianSheep sheep : wolf.level().getEntitiesOfClass(BerkianSheep.class,
                    wolf.getBoundingBox().inflate(SHEEP_RANGE))) {
                // The negated comparison lets a sheep at exactly the best distance so far replace
                // it, so ties go to the later sheep. Sheep with AI turned off and sheep already
                // delivered are skipped.
                if (sheep != not && sheep.isAlive() && !sheep.isNoAi() && !(wolf.distanceToSqr(sheep) > score)
                        && !delivered(sheep)) {
                    score = wolf.distanceToSqr(sheep);
                    best = sheep;
                }
            }
            return best;
        }

        /**
         * The fence gate nearest a point, searching only loaded chunk sections whose
         * palette may hold a gate.
         */
        @Nullable
        static BlockPos nearestGate(Level level, BlockPos around, Vec3 near) {
            BlockPos best = null;
            double bestAway = Double.MAX_VALUE;
            int lowSection = SectionPos.blockToSectionCoord(around.getY() - GATE_DEPTH);
            int highSection = SectionPos.blockToSectionCoord(around.getY() + GATE_DEPTH);
            // Example: a wolf at x = 100 covers x from 50 to 150, which is chunk columns 3 to 9.
            for (int cx = SectionPos.blockToSectionCoord(around.getX() - GATE_RANGE);
                    cx <= SectionPos.blockToSectionCoord(around.getX() + GATE_RANGE); cx++) {
                for (int cz = SectionPos.blockToSectionCoord(around.getZ() - GATE_RANGE);
                        cz <= SectionPos.blockToSectionCoord(around.getZ() + GATE_RANGE); cz++) {
                    // getChunkNow returns null for chunks that are not loaded, so the search never
                    // loads chunks.
                    LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                    if (chunk == null) {
                        continue;
                    }
                    LevelChunkSection[] sections = chunk.getSections();
                    for (int sy = lowSection; sy <= highSection; sy++) {
                        int index = level.getSectionIndexFromSectionY(sy);
                        // Sections above or below the level's build height have no index and are
                        // skipped.
                        if (index < 0 || index >= sections.length) {
                            continue;
                        }
                        LevelChunkSection section = sections[index];
                        // The palette check skips sections that cannot hold a gate. It can still
                        // pass a section with no gate, so the block scan below tests each state.
                        if (section.hasOnlyAir() || !section.maybeHas(state -> state.is(BlockTags.FENCE_GATES))) {
                            continue;
                        }
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                for (int x = 0; x < 16; x++) {
                                    if (!section.getBlockState(x, y, z).is(BlockTags.FENCE_GATES)) {
                                        continue;
                                    }
                                    BlockPos pos = new BlockPos(SectionPos.sectionToBlockCoord(cx) + x,
                                            SectionPos.sectionToBlockCoord(sy) + y,
                                            SectionPos.sectionToBlockCoord(cz) + z);
                                    // Keeps only gates within a 50-block sphere around the wolf's
                                    // block.
                                    if (pos.distSqr(around) > GATE_RANGE * GATE_RANGE) {
                                        continue;
                                    }
                                    // Gates are ranked by distance from their centre to the sheep,
                                    // not to the wolf.
                                    double away = pos.distToCenterSqr(near);
                                    if (away < bestAway) {
                                        bestAway = away;
                                        best = pos;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return best;
        }

        /**
         * A spot two blocks out from the gate on the side nearer the sheep, or on the
         * far side when the gate is open and that side is penned.
         */
        @Nullable
        static Vec3 gateSpot(Level level, BlockPos gate, Vec3 from) {
            BlockState state = level.getBlockState(gate);
            // Returns null when the block is no longer a gate; aimAt then clears target, which
            // ends or blocks the run.
            if (!state.is(BlockTags.FENCE_GATES) || !state.hasProperty(FenceGateBlock.FACING)) {
                return null;
            }
            Direction facing = state.getValue(FenceGateBlock.FACING);
            BlockPos one = gate.relative(facing, 2);
            BlockPos two = gate.relative(facing.getOpposite(), 2);
            // On a tie, the spot on the facing side wins.
            boolean oneNearer = one.distToCenterSqr(from) <= two.distToCenterSqr(from);
            BlockPos near = oneNearer ? one : two;
            BlockPos far = oneNearer ? two : one;
            boolean open = state.hasProperty(FenceGateBlock.OPEN) && state.getValue(FenceGateBlock.OPEN);
            // An open gate with a pen on the far side sends the sheep through to the far spot;
            // otherwise the sheep goes to the near spot.
            return Vec3.atBottomCenterOf(open && SheepFlock.penned(level, far) ? far : near);
        }
    }

    /**
     * Makes a wild wolf growl and circle the nearest sheep or flock for up to 200 ticks, then rest
     * before it can circle again.
     */
    static final class Chase extends Goal {
        private static final double RANGE = 16;
        private static final double SPEED = 1.2;
        private static final int CHASE_TICKS = 200;
        private static final int REST_TICKS = 300;
        /**
         * Only CIRCLE - ORBIT = 0.5 is used, as slack added to the orbit before the wolf counts as
         * too far out.
         */
        private static final double CIRCLE = 4;
        private static final double ORBIT = 3.5;
        private static final double FLOCK_CLEARANCE = 3;
        /**
         * Each repath moves the wolf's target spot 50 degrees further around the centre.
         */
        private static final double STEP = Math.toRadians(50);
        private static final int REPATH_EVERY = 10;

        private final Wolf wolf;
        @Nullable
        private BerkianSheep quarry;
        private int chaseLeft;
        private int repathIn;
        private long restUntil;

        Chase(Wolf wolf) {
            this.wolf = wolf;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!willing()) {
                return false;
            }
            if (wolf.level().getGameTime() < restUntil) {
                return false;
            }
            if (wolf.getRandom().nextInt(reducedTickDelay(20)) != 0) {
                return false;
            }
            quarry = pick(null);
            return quarry != null;
        }

        @Override
        public boolean canContinueToUse() {
            // 576 is 24 squared, so the chase ends once the sheep is 24 blocks away.
            return chaseLeft > 0 && willing() && quarry != null && quarry.isAlive()
                    && wolf.distanceToSqr(quarry) < 576.0;
        }

        private boolean willing() {
            // Any attack target, such as one set by Prey, ends circling so the hunt can take over.
            return !wolf.isTame() && wolf.getTarget() == null;
        }

        @Override
        public void start() {
            chaseLeft = CHASE_TICKS;
            repathIn = 0;
            wolf.playSound(SoundEvents.WOLF_GROWL, 1, 1);
        }

        @Override
        public void stop() {
            // nextInt(REST_TICKS) adds 0 to 299 ticks, giving 300 to 599 ticks of rest.
            restUntil = wolf.level().getGameTime() + REST_TICKS + wolf.getRandom().nextInt(REST_TICKS);
            quarry = null;
            wolf.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            chaseLeft--;
            BerkianSheep sheep = quarry;
            if (sheep == null) {
                return;
            }
            wolf.getLookControl().setLookAt(sheep, 30, 30);
            if (--repathIn > 0) {
                return;
            }
            repathIn = REPATH_EVERY;
            Vec3 middle = sheep.position();
            double orbit = ORBIT;
            BerkianSheep leader = SheepFlock.leaderOf(sheep);
            if (leader != null) {
                middle = SheepFlock.middleOf(leader);
                orbit = SheepFlock.ringOf(leader) + FLOCK_CLEARANCE;
            }
            double dx = wolf.getX() - middle.x;
            double dz = wolf.getZ() - middle.z;
            // Beyond orbit + 0.5 the wolf first runs straight at the centre; for a lone sheep that
            // limit is 4 blocks.
            if (dx * dx + dz * dz > (orbit + CIRCLE - ORBIT) * (orbit + CIRCLE - ORBIT)) {
                wolf.getNavigation().moveTo(middle.x, middle.y, middle.z, SPEED);
                return;
            }
            // On about one repath in six, the wolf switches to another nearby sheep and heads
            // straight for it.
            if (wolf.getRandom().nextInt(6) == 0) {
                BerkianSheep other = pick(sheep);
                if (other != null) {
                    quarry = other;
                    wolf.getNavigation().moveTo(other, SPEED);
                    return;
                }
            }
            // Example: a wolf due +x of the centre at orbit 3.5 has bearing 0, so the next spot is
            // about (2.25, 0, 2.68) from the centre.
            double bearing = Math.atan2(dz, dx) + STEP;
            Vec3 spot = middle.add(Math.cos(bearing) * orbit, 0, Math.sin(bearing) * orbit);
            wolf.getNavigation().moveTo(spot.x, spot.y, spot.z, SPEED);
        }

        /**
         * The nearest sheep, with sheep that belong to a flock counted as twice as far away.
         */
        @Nullable
        private BerkianSheep pick(@Nullable BerkianSheep not) {
            BerkianSheep best = null;
            double score = Double.MAX_VALUE;
            for (BerkianSheep sheep : wolf.level().getEntitiesOfClass(BerkianSheep.class,
                    wolf.getBoundingBox().inflate(RANGE))) {
                if (sheep == not || !sheep.isAlive()) {
                    continue;
                }
                double away = wolf.distanceToSqr(sheep);
                // Example: a flocked sheep 5 blocks away scores 100, so a lone sheep 9 blocks
                // away, scoring 81, wins.
                if (sheep.flockId() != null) {
                    away *= 4;
                }
                if (away < score) {
                    score = away;
                    best = sheep;
                }
            }
            return best;
        }
    }
}
