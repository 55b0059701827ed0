// Stand-in for net.minecraft.world.level.pathfinder.PathType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    ;
}
