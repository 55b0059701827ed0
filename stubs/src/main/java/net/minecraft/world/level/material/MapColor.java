// Stand-in for net.minecraft.world.level.material.MapColor (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

public class MapColor {
}
