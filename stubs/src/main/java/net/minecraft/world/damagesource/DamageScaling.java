// Stand-in for Minecraft's DamageScaling (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    NEVER, WHEN_CAUSED_BY_LIVING_NON_PLAYER, ALWAYS
}
