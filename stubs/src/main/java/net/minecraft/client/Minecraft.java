// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

public class Minecraft {
}
