package net.lorrotix.berksheeplesson.carry;

/**
 * How high a throw goes, and how hard it has to leave to get there.
 *
 * <p>This steps through the same per-tick gravity and drag a living entity gets, so the speed
 * {@link #speedForHeight} returns is an initial Y velocity that reaches the requested height.
 */
public final class ThrowPhysics {
    /** Per-tick gravity acceleration applied to a living entity's Y velocity. */
    private static final double GRAVITY = 0.08;

    /** Per-tick drag multiplier on a living entity's Y velocity. */
    private static final double DRAG = 0.98;

    private ThrowPhysics() {
    }

    /**
     * Peak height in blocks an entity rising at {@code v0} blocks/tick reaches before falling,
     * summed tick by tick: each tick moves by the current velocity, then gravity and drag apply.
     */
    public static double apexFor(double v0) {
        double y = 0;
        // The loop stops at the first non-positive velocity, so v0 ≤ 0 gives 0. For v0 = 0.5 the
        // steps are 0.5, then (0.5 - 0.08) × 0.98 = 0.4116, and so on.
        for (double vy = v0; vy > 0; vy = (vy - GRAVITY) * DRAG) {
            y += vy;
        }
        return y;
    }

    /** Initial Y velocity that reaches {@code blocks}, ignoring horizontal motion. */
    public static double speedForHeight(double blocks) {
        if (blocks <= 0) {
            return 0;
        }
        // apexFor grows with velocity and is zero at zero velocity, so a doubling search
        // bounds the answer and a bisection finds it.
        double low = 0;
        double high = 1;
        // The cap at 128 ends the doubling for heights no speed reaches, so such requests return
        // about 128.
        while (apexFor(high) < blocks && high < 128) {
            high *= 2;
        }
        // Sixty halvings narrow the interval below double precision. The midpoint is returned.
        for (int i = 0; i < 60; i++) {
            double mid = (low + high) * 0.5;
            if (apexFor(mid) < blocks) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) * 0.5;
    }
}
