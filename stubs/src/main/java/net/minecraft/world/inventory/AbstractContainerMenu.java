// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
