// Stand-in for net.minecraft.client.KeyMapping (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

public class KeyMapping {
}
