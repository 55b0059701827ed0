// Stand-in for Minecraft's HumanoidArm (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
