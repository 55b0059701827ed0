// Stand-in for net.minecraft.world.level.levelgen.blending.Blender (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
