// Stand-in for Minecraft's LookAtPlayerGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    @Nullable protected Entity lookAt;
    protected final float lookDistance;
    protected final Class<? extends LivingEntity> lookAtType;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        lookAt = null;
        double best = lookDistance * lookDistance;
        // Takes the nearest living entity of the type in the box; Minecraft's goal also skips
        // spectators and entities riding with the mob.
        for (LivingEntity e : mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance))) {
            double d = mob.distanceToSqr(e);
            if (e != mob && d < best) { lookAt = e; best = d; }
        }
        return lookAt != null;
    }
    @Override
    public boolean canContinueToUse() { return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0; }
    @Override
    public void start() { lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40)); }
    @Override
    public void stop() { lookAt = null; }
    @Override
    public void tick() {
        if (lookAt != null && lookAt.isAlive()) mob.getLookControl().setLookAt(lookAt.getX(), lookAt.getEyeY(), lookAt.getZ());
        lookTime--;
    }
}
