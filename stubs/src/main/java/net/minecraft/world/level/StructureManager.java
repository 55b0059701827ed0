// Stand-in for net.minecraft.world.level.StructureManager (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public class StructureManager {
}
