// Stand-in for Minecraft's Input (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.player;

/** The movement keys the local player currently holds. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
