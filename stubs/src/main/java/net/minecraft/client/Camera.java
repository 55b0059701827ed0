// Stand-in for Minecraft's Camera (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Keeps where the camera stands and where it looks. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private float xRot;
    private float yRot;

    public void setPosition(Vec3 position) {
        this.position = position;
        this.blockPosition = BlockPos.containing(position);
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
