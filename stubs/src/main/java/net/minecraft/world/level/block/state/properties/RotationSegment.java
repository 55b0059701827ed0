// Stand-in for Minecraft's RotationSegment (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
    /** One of sixteen segments of a full turn, 22.5 degrees each. */
    public static float convertToDegrees(int segment) { return segment * 22.5F; }
}
