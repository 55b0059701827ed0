// Stand-in for Minecraft's PanicGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX, posY, posZ;

    public PanicGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speedModifier = speed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    protected boolean shouldPanic() { return mob.getLastHurtByMob() != null && mob.tickCount - mob.getLastHurtByMobTimestamp() < 100 || mob.isOnFire(); }
    @Override
    public boolean canUse() {
        if (!shouldPanic()) return false;
        // Always picks a random spot; Minecraft's goal first seeks nearby water when the mob is
        // burning.
        Vec3 to = DefaultRandomPos.getPos(mob, 5, 4);
        if (to == null) return false;
        posX = to.x; posY = to.y; posZ = to.z;
        return true;
    }
    @Override
    public void start() { mob.getNavigation().moveTo(posX, posY, posZ, speedModifier); }
    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}
