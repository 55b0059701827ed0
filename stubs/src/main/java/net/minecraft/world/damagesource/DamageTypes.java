// Stand-in for net.minecraft.world.damagesource.DamageTypes (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
