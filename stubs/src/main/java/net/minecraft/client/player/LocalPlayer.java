// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
