// Stand-in for net.minecraft.world.effect.InstantenousMobEffect (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.effect;

public class InstantenousMobEffect {
}
