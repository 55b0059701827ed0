// Stand-in for Minecraft's SoundType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Builds every sound type with volume and pitch 1 from event names of the form
 * block.<key>.<action>, made on the spot by createVariableRangeEvent. Only the fall sound has a
 * getter here, while Minecraft's SoundType also offers the break, step, place and hit sounds.
 */
public class SoundType {
    public static final SoundType WOOD = of("wood", 1.0F, 1.0F);
    public static final SoundType WOOL = of("wool", 1.0F, 1.0F);
    public static final SoundType STONE = of("stone", 1.0F, 1.0F);
    public static final SoundType GLASS = of("glass", 1.0F, 1.0F);
    public static final SoundType AMETHYST = of("amethyst_block", 1.0F, 1.0F);
    public static final SoundType METAL = of("metal", 1.0F, 1.0F);
    public static final SoundType WET_GRASS = of("wet_grass", 1.0F, 1.0F);
    public static final SoundType COPPER = of("copper", 1.0F, 1.0F);
    public static final SoundType SAND = of("sand", 1.0F, 1.0F);
    public static final SoundType BASALT = of("basalt", 1.0F, 1.0F);
    public static final SoundType DEEPSLATE = of("deepslate", 1.0F, 1.0F);
    public static final SoundType GRASS = of("grass", 1.0F, 1.0F);
    public static final SoundType GRAVEL = of("gravel", 1.0F, 1.0F);
    public static final SoundType SNOW = of("snow", 1.0F, 1.0F);
    public static final SoundType MOSS = of("moss", 1.0F, 1.0F);

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }

    private static SoundType of(String key, float volume, float pitch) {
        return new SoundType(volume, pitch, event(key, "break"), event(key, "step"), event(key, "place"), event(key, "hit"), event(key, "fall"));
    }
    private static SoundEvent event(String key, String what) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + key + "." + what));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getFallSound() { return fallSound; }
}
