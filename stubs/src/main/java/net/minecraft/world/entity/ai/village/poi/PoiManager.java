// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiManager (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
    public static class Occupancy {
    }
}
