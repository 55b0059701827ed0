// Stand-in for Minecraft's RandomStrollGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected double wantedX, wantedY, wantedZ;
    protected final double speedModifier;
    protected int interval;

    public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }
    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.mob = mob;
        this.speedModifier = speed;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Lacks Minecraft's default check that stops strolling once the mob's no-action time
        // reaches 100.
        if (mob.isVehicle() || mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) return false;
        Vec3 to = getPosition();
        if (to == null) return false;
        wantedX = to.x; wantedY = to.y; wantedZ = to.z;
        return true;
    }
    @Nullable
    protected Vec3 getPosition() { return DefaultRandomPos.getPos(mob, 10, 7); }
    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }
    @Override
    public void start() { mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier); }
    @Override
    public void stop() { mob.getNavigation().stop(); }
}
