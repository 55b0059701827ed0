// Stand-in for Minecraft's FollowOwnerGoal (1.21.1 API): only what berksheepmod's vanilla mobs go through.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tame animal that is not sitting walks after its owner once it is farther than startDistance. */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance, stopDistance;
    @Nullable private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity found = tamable.getOwner();
        if (found == null || found.isSpectator() || tamable.isOrderedToSit() || tamable.isPassenger()) return false;
        if (tamable.distanceToSqr(found) < startDistance * startDistance) return false;
        owner = found;
        return true;
    }
    @Override
    public boolean canContinueToUse() {
        return owner != null && !tamable.getNavigation().isDone() && !tamable.isOrderedToSit()
                && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }
    @Override
    public void start() { timeToRecalcPath = 0; }
    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }
    @Override
    public void tick() {
        if (owner == null) return;
        tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        // Minecraft teleports the pet to its owner once it is twelve or more blocks away, and it
        // also stops for leashed pets; this stub only paths.
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = adjustedTickDelay(10);
            tamable.getNavigation().moveTo(owner, speedModifier);
        }
    }
}
