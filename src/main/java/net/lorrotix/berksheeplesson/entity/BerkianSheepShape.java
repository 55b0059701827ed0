package net.lorrotix.berksheeplesson.entity;

/** Shape constants for the berksheep body. */
public final class BerkianSheepShape {
    private BerkianSheepShape() {
    }

    /**
     * Sits one unit below BODY_BOTTOM, so the wool hangs past the body.
     */
    public static final float WOOL_BOTTOM = 4.0F;
    public static final float BODY_BOTTOM = 5.0F;
}
