// Stand-in for net.minecraft.world.effect.MobEffectInstance (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
