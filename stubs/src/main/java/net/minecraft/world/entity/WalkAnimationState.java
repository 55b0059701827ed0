// Stand-in for Minecraft's WalkAnimationState (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void setSpeed(float speed) { this.speed = speed; }
    public void update(float target, float rate) {
        speedOld = speed;
        speed += (target - speed) * rate;
        position += speed;
    }
    public float speed() { return speed; }
    public float speed(float partialTick) { return Mth.lerp(partialTick, speedOld, speed); }
    public float position() { return position; }
    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
    public boolean isMoving() { return speed > 1.0E-5F; }
}
