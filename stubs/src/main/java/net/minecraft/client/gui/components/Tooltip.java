// Stand-in for net.minecraft.client.gui.components.Tooltip (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
