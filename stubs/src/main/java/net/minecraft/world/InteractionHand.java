// Stand-in for Minecraft's InteractionHand (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
