// Stand-in for net.minecraft.world.level.material.FogType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

public enum FogType {
    ;
}
