// Stand-in for net.minecraft.world.ContainerHelper (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public class ContainerHelper {
}
