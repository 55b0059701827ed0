// Stand-in for net.minecraft.core.Direction (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public enum Direction {
    ;
    public static class Axis {
    }
    public static class AxisDirection {
    }
    public static class Plane {
    }
}
