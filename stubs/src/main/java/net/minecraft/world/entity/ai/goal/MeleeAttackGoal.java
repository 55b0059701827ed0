// Stand-in for Minecraft's MeleeAttackGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speed;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Needs only a live target; Minecraft's goal also wants a path to it or the target in
        // reach, checked at most once per 20 game ticks.
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && (followingTargetEvenIfNotSeen || !mob.getNavigation().isDone());
    }
    @Override
    public void start() {
        mob.getNavigation().moveTo(mob.getTarget(), speedModifier);
        mob.setAggressive(true);
        ticksUntilNextAttack = 0;
    }
    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.getNavigation().stop();
    }
    @Override
    public boolean requiresUpdateEveryTick() { return true; }
    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Repaths every tenth tick; Minecraft's goal uses a countdown that lengthens with distance
        // to the target.
        if (mob.tickCount % 10 == 0) mob.getNavigation().moveTo(target, speedModifier);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        checkAndPerformAttack(target);
    }
    protected void checkAndPerformAttack(LivingEntity target) {
        if (canPerformAttack(target)) {
            resetAttackCooldown();
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(target);
        }
    }
    /** The cooldown is always 20 ticks: getAttackInterval does not set it. */
    protected void resetAttackCooldown() { ticksUntilNextAttack = adjustedTickDelay(20); }
    protected boolean isTimeToAttack() { return ticksUntilNextAttack <= 0; }
    protected boolean canPerformAttack(LivingEntity target) {
        return isTimeToAttack() && mob.isWithinMeleeAttackRange(target) && mob.getSensing().hasLineOfSight(target);
    }
    protected int getAttackInterval() { return adjustedTickDelay(20); }
}
