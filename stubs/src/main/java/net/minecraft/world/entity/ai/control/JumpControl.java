// Stand-in for Minecraft's JumpControl (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean jump;

    public JumpControl(Mob mob) { this.mob = mob; }

    public void jump() { jump = true; }
    public void tick() {
        mob.setJumping(jump);
        // Minecraft's tick only sets the jumping flag; this stub also lifts the mob.
        if (jump && mob.onGround()) mob.setDeltaMovement(mob.getDeltaMovement().x, 0.42, mob.getDeltaMovement().z);
        jump = false;
    }
}
