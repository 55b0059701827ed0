// Stand-in for net.minecraft.client.renderer.GameRenderer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

public class GameRenderer {
}
