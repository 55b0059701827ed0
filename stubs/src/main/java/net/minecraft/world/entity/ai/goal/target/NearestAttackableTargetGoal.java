// Stand-in for Minecraft's NearestAttackableTargetGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) { this(mob, targetType, 10, mustSee, mustReach, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        setFlags(EnumSet.of(Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        if (!mustSee) targetConditions.ignoreLineOfSight();
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }
    protected AABB getTargetSearchArea(double distance) { return mob.getBoundingBox().inflate(distance, 4.0, distance); }
    protected void findTarget() {
        target = null;
        double best = Double.MAX_VALUE;
        targetConditions.range(getFollowDistance());
        for (T e : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(getFollowDistance()), e -> true)) {
            // Measures from the mob's feet; Minecraft's goal measures from its eye height and,
            // when the target type is a player, searches the player list instead.
            double d = mob.distanceToSqr(e);
            if (d < best && targetConditions.test(mob, e)) { target = e; best = d; }
        }
    }
    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
}
