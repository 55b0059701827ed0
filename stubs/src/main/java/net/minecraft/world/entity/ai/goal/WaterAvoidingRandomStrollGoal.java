// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        super(mob, speed);
    }

    @Override
    @Nullable
    protected Vec3 getPosition() {
        // Only discards targets in fluid, whereas vanilla picks land positions itself.
        Vec3 to = super.getPosition();
        return to != null && mob.level().getFluidState(net.minecraft.core.BlockPos.containing(to)).isEmpty() ? to : null;
    }
}
