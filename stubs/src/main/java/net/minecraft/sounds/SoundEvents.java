// Stand-in for net.minecraft.sounds.SoundEvents (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.sounds;

public class SoundEvents {
}
