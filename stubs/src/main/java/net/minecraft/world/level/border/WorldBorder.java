// Stand-in for Minecraft's WorldBorder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.border;

/** A square border around a centre; vanilla's default size. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.999997E7F;

    public double getMinX() { return centerX - size / 2.0; }
    public double getMaxX() { return centerX + size / 2.0; }
    public double getMinZ() { return centerZ - size / 2.0; }
    public double getMaxZ() { return centerZ + size / 2.0; }
}
