// Stand-in for Minecraft's SoundEvent (1.21.1 API): only what berksheepmod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps no fixed range and compares by identity, unlike the game's record.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }

    public ResourceLocation getLocation() { return location; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
