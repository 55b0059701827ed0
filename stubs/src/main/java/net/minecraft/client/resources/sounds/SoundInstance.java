// Stand-in for Minecraft's SoundInstance (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    float getPitch();
}
