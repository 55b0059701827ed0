// Stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
