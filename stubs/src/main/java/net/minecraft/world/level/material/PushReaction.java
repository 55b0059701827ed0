// Stand-in for Minecraft's PushReaction (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
