// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

public record DamageType() {
}
