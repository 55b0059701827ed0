// Stand-in for Minecraft's LookControl (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z); }
    public void setLookAt(Entity entity) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ()); }
    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax); }
    /**
     * Fixed values of 10 and 40 are used where Minecraft asks the mob's getHeadRotSpeed and
     * getMaxHeadXRot.
     */
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }
    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x; wantedY = y; wantedZ = z; yMaxRotSpeed = yMax; xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    public void tick() {
        // When no look target is left, Minecraft turns the head back toward the body; this stub
        // leaves it as it is.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0F / (float) Math.PI);
        mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        mob.setXRot(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle));
    }
    protected float rotateTowards(float from, float to, float maxDelta) {
        float d = Mth.wrapDegrees(to - from);
        return from + Mth.clamp(d, -maxDelta, maxDelta);
    }
}
