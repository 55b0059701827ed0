// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiRecord (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiRecord {
}
