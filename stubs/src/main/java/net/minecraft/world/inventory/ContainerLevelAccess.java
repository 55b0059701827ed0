// Stand-in for net.minecraft.world.inventory.ContainerLevelAccess (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
}
