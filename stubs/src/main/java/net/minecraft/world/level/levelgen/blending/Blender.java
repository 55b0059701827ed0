// Stand-in for Minecraft's Blender (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() { return EMPTY; }
}
