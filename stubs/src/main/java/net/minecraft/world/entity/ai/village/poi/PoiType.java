// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
