// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
