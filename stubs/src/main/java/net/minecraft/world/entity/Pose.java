// Stand-in for Minecraft's Pose (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING, CROAKING, USING_TONGUE, SITTING,
    ROARING, SNIFFING, EMERGING, DIGGING, SLIDING, SHOOTING, INHALING
}
