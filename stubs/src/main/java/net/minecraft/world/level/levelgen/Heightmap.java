// Stand-in for net.minecraft.world.level.levelgen.Heightmap (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}
