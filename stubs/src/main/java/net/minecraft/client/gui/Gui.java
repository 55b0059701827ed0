// Stand-in for net.minecraft.client.gui.Gui (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui;

public class Gui {
}
