// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
