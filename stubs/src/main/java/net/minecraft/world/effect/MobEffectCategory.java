// Stand-in for Minecraft's MobEffectCategory (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
