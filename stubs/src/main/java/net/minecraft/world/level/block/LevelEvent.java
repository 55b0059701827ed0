// Stand-in for Minecraft's LevelEvent (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

public class LevelEvent {
    public static final int DISPENSER_FAIL = 1001;
    public static final int PARTICLES_AND_SOUND_WAX_ON = 3003;
    public static final int PARTICLES_WAX_OFF = 3004;
    public static final int PARTICLES_SCRAPE = 3005;
}
