// Stand-in for Minecraft's FogType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
