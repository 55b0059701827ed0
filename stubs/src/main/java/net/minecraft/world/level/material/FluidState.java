// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

public class FluidState {
}
