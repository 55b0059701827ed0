package net.lorrotix.berksheeplesson.race;

import java.util.Locale;

/**
 * Points are kept in tenths, so a score can hold fractions of a point. Every stored count is
 * {@link #PER} times the points it shows.
 */
public final class Points {
    /** How many stored tenths one whole point is worth. */
    public static final int PER = 10;

    private Points() {}

    /** The stored tenths in a whole number of points. */
    public static int of(int whole) { return whole * PER; }

    /** A count of tenths, as shown: whole numbers without fuss, tenths kept to one decimal. */
    public static String show(int points) {
        // 30 shows as "3", 25 as "2.5", and -5 as "-0.5".
        return points % PER == 0
                ? Integer.toString(points / PER)
                : String.format(Locale.ROOT, "%.1f", points / (double) PER);
    }
}
