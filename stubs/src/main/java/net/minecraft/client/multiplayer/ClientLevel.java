// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
