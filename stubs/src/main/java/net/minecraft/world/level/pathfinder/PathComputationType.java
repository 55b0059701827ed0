// Stand-in for Minecraft's PathComputationType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
