package net.lorrotix.berksheeplesson.paint.mix;

/**
 * Mixes colours the way pigment does: the weighted average is taken in
 * red-yellow-blue rather than red-green-blue.
 */
public final class PaintMixing {
    private PaintMixing() {
    }

    /**
     * Mixes colours by their amounts.
     *
     * @param colours one 0xRRGGBB colour per input
     * @param parts   the amounts; zero and negative amounts add nothing
     * @return the mixed 0xRRGGBB colour, or {@code 0} when no amount is positive
     */
    public static int mix(int[] colours, int[] parts) {
        // Only positive parts count toward the total, matching the skip below, so the weights sum
        // to 1.
        double total = 0.0;
        for (int part : parts) {
            total += Math.max(0, part);
        }
        if (total <= 0.0) {
            // 0 is also black, so callers must tell "no amounts" apart for themselves.
            return 0;
        }

        double[] ryb = new double[3];
        // parts must be at least as long as colours.
        for (int i = 0; i < colours.length; i++) {
            if (parts[i] <= 0) {
                continue;
            }
            double[] pot = toRyb(colours[i]);
            for (int c = 0; c < 3; c++) {
                ryb[c] += pot[c] * parts[i] / total;
            }
        }
        // Equal parts yellow 0xFFFF00 and blue 0x0000FF give RYB (0, 0.5, 0.5). That converts back
        // to green 0x008000 rather than the grey an RGB average gives.
        return fromRyb(ryb[0], ryb[1], ryb[2]);
    }

    /**
     * Converts an RGB colour to red-yellow-blue weights in 0..1, the white part
     * taken out and added back afterwards.
     */
    static double[] toRyb(int rgb) {
        double r = ((rgb >> 16) & 0xFF) / 255.0;
        double g = ((rgb >> 8) & 0xFF) / 255.0;
        double b = (rgb & 0xFF) / 255.0;

        double white = Math.min(r, Math.min(g, b));
        r -= white;
        g -= white;
        b -= white;
        double maxG = Math.max(r, Math.max(g, b));

        // Yellow is what red and green have in common.
        double y = Math.min(r, g);
        r -= y;
        g -= y;

        // Remaining green goes to both yellow and blue, halved when blue is present.
        if (b > 0.0 && g > 0.0) {
            b /= 2.0;
            g /= 2.0;
        }
        y += g;
        b += g;

        // Rescale so the largest component matches the largest RGB component.
        double maxY = Math.max(r, Math.max(y, b));
        if (maxY > 0.0) {
            double n = maxG / maxY;
            r *= n;
            y *= n;
            b *= n;
        }
        // 0xFF8040 gives white 0.251 and comes out as RYB (1.0, 0.629, 0.251).
        return new double[]{r + white, y + white, b + white};
    }

    /** The inverse of {@link #toRyb}: red-yellow-blue weights back to 0xRRGGBB. */
    static int fromRyb(double r, double y, double b) {
        double white = Math.min(r, Math.min(y, b));
        r -= white;
        y -= white;
        b -= white;
        double maxY = Math.max(r, Math.max(y, b));

        // Green is what yellow and blue have in common.
        double g = Math.min(y, b);
        y -= g;
        b -= g;
        if (b > 0.0 && g > 0.0) {
            b *= 2.0;
            g *= 2.0;
        }
        // Leftover yellow adds to red and green.
        r += y;
        g += y;

        // Rescale so the largest component matches the largest RYB component.
        double maxG = Math.max(r, Math.max(g, b));
        if (maxG > 0.0) {
            double n = maxY / maxG;
            r *= n;
            g *= n;
            b *= n;
        }
        return channel(r + white) << 16 | channel(g + white) << 8 | channel(b + white);
    }

    private static int channel(double value) {
        // Values are clamped to 0..1 first, so each channel fits in one byte.
        return (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * 255.0);
    }

    /** {@code #RRGGBB} for display. */
    public static String hex(int rgb) {
        // Any top byte is masked off, so the result is always seven characters, for example
        // "#FF8040".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }
}
