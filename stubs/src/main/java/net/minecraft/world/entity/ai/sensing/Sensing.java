// Stand-in for Minecraft's Sensing (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Sensing {
    private final Mob mob;
    private final Map<Integer, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { seen.clear(); }
    public boolean hasLineOfSight(Entity entity) {
        return seen.computeIfAbsent(entity.getId(), id -> {
            if (entity.level() != mob.level()) return false;
            Vec3 from = new Vec3(mob.getX(), mob.getEyeY(), mob.getZ());
            Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
            if (to.distanceTo(from) > 128.0) return false;
            return mob.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).getType() == HitResult.Type.MISS;
        });
    }
}
