// Stand-in for Minecraft's MoveControl (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return hasWanted; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed;
        hasWanted = true;
    }
    public void tick() {
        if (!hasWanted) { mob.setZza(0.0F); return; }
        hasWanted = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        double distSqr = dx * dx + dy * dy + dz * dz;
        if (distSqr < 2.5E-7) { mob.setZza(0.0F); return; }
        // Minecraft turns the body at most 90 degrees a tick and moves the mob through its forward
        // input; this stub snaps the yaw and writes the velocity directly.
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        mob.setYRot(yaw);
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setSpeed(speed);
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1.0E-4) {
            double step = Math.min(speed, len);
            mob.setDeltaMovement(dx / len * step, mob.getDeltaMovement().y, dz / len * step);
        }
        if (dy > 0.5 && len < Math.max(1.0F, mob.getBbWidth())) mob.getJumpControl().jump();
    }
}
