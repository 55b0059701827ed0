// Stand-in for Minecraft's AvoidEntityGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final double walkSpeedModifier, sprintSpeedModifier;
    @Nullable protected T toAvoid;
    protected final float maxDist;
    protected final Class<T> avoidClass;
    protected final Predicate<LivingEntity> avoidPredicate;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {
        // This overload accepts every entity, where Minecraft's five-argument form excludes
        // creative and spectator players.
        this(mob, avoidClass, e -> true, maxDist, walkSpeed, sprintSpeed, e -> true);
    }
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> predicate) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeed, sprintSpeed, predicate);
    }
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist, double walkSpeed,
                           double sprintSpeed, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate.and(predicateOnAvoidEntity);
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeed;
        this.sprintSpeedModifier = sprintSpeed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = maxDist * maxDist;
        for (T e : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist))) {
            double d = mob.distanceToSqr(e);
            if (e != mob && d < best && avoidPredicate.test(e)) { toAvoid = e; best = d; }
        }
        if (toAvoid == null) return false;
        // Minecraft also needs line of sight to the threat and rejects a spot that is closer to
        // the threat than the mob is; this stub does neither.
        Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        return away != null && mob.getNavigation().moveTo(away.x, away.y, away.z, walkSpeedModifier);
    }
    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override
    public void stop() { toAvoid = null; }
    @Override
    public void tick() {
        if (toAvoid == null) return;
        mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
