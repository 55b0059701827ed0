// Stand-in for Minecraft's SoundManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** No audio in the stand-in: nothing plays. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
