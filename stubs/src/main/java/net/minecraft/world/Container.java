// Stand-in for net.minecraft.world.Container (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public interface Container {
}
