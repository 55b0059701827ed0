// Stand-in for net.minecraft.world.level.levelgen.structure.TerrainAdjustment (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

public enum TerrainAdjustment {
    ;
}
