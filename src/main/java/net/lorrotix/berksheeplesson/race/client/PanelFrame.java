package net.lorrotix.berksheeplesson.race.client;

/**
 * Panel bounds for the race screens, with helpers for positions inset from its edges.
 */
final class PanelFrame {
    /** The widest the form's column may be, in pixels. */
    static final int FORM_WIDTH = 340;

    int x, y, width, height;

    /**
     * Makes the panel cover the screen, but never smaller than the given floor; a smaller
     * screen leaves the panel centred with negative offsets.
     */
    void fill(int screenWidth, int screenHeight, int minWidth, int minHeight) {
        // Each side is either the screen's size or the floor, whichever is larger.
        width  = Math.max(minWidth, screenWidth);
        height = Math.max(minHeight, screenHeight);
        // Example: a 300-wide screen with a 400 floor gives width 400 and x = -50, so 50 pixels
        // hang off each side.
        x = (screenWidth  - width)  / 2;
        y = (screenHeight - height) / 2;
    }

    int left(int inset)   { return x + inset; }
    int right(int inset)  { return x + width - inset; }

    /** Where the form's column ends: {@link #FORM_WIDTH} past the left edge, or less when
     *  the panel is narrower. */
    int formRight() { return left(Math.min(width - 16, FORM_WIDTH)); }

    int top(int inset)    { return y + inset; }
    int bottom(int inset) { return y + height - inset; }
}
