// Stand-in for Minecraft's DamageEffects (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

public enum DamageEffects {
    HURT, THORNS, DROWNING, BURNING, POKING, FREEZING
}
