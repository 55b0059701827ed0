// Stand-in for Minecraft's DefaultRandomPos (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return pick(mob, horizontal, vertical, null);
    }
    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
        // maxAngle is never read here, unlike Minecraft.
        return pick(mob, horizontal, vertical, towards.subtract(mob.getX(), mob.getY(), mob.getZ()));
    }
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        return pick(mob, horizontal, vertical, mob.position().subtract(from));
    }

    @Nullable
    private static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, @Nullable Vec3 direction) {
        RandomSource random = mob.getRandom();
        for (int i = 0; i < 10; i++) {
            double angle = direction == null || direction.horizontalDistanceSqr() < 1.0E-6
                    ? random.nextDouble() * Math.PI * 2
                    : Math.atan2(direction.z, direction.x) + (random.nextDouble() - 0.5) * Math.PI / 2;
            double dist = random.nextDouble() * horizontal;
            BlockPos pos = BlockPos.containing(mob.getX() + Math.cos(angle) * dist, mob.getY() + random.nextInt(2 * vertical + 1) - vertical,
                    mob.getZ() + Math.sin(angle) * dist);
            // Takes the first try with air over non-air; Minecraft scores all tries by the mob's
            // walk-target value and keeps the best.
            if (mob.level().isLoaded(pos) && !mob.level().getBlockState(pos.below()).isAir() && mob.level().getBlockState(pos).isAir()) return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }
}
