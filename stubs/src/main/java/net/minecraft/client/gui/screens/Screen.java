// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
