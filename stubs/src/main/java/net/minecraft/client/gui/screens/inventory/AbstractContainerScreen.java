// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
