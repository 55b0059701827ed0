/*
 * Draws a parchment-style GUI from one 256x256 texture sheet. panel stretches the 64x64 region at
 * the sheet's top-left to any size with a nine-slice that keeps 8-pixel borders unscaled. The
 * other helpers fill plain rectangles for dividers and scrollbars. tint sets a warm shader colour
 * that multiplies everything drawn afterwards until untint resets it to white, so the two calls
 * bracket the tinted drawing. The colour constants are opaque ARGB values for text on these
 * panels.
 */
package net.lorrotix.berksheeplesson.race.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class MapSkin {

    public static final ResourceLocation SHEET = ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/gui/map_gui.png");

    private static final int PANEL_U = 0;
    private static final int PANEL_V = 0;
    private static final int PANEL_SIZE = 64;
    private static final int PANEL_SLICE = 8;

    public static final int INK = 0xFF3A2412;
    public static final int FADED = 0xFF7A6142;
    public static final int HEADING = 0xFF2A1A0C;
    public static final int WARN = 0xFF8C3218;
    public static final int GOOD = 0xFF3F6B2C;
    public static final int LEATHER = 0xFF6B4E2E;
    public static final int CHEST_TEXT = 0xFF463522;

    private MapSkin() {
    }

    public static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        nineSlice(graphics, SHEET, x, y, width, height,
                PANEL_SLICE, PANEL_SIZE, PANEL_SIZE, PANEL_U, PANEL_V);
    }

    private static void nineSlice(GuiGraphics g, ResourceLocation sheet, int x, int y, int w, int h,
                                  int s, int uw, int vh, int u, int v) {
        // Target inner size, clamped to zero so a panel narrower than two borders draws only its
        // corners. For example, w=100 and s=8 give cw=84, while the source middle is mw=64-16=48,
        // so 48 texture pixels stretch over 84 screen pixels.
        int cw = Math.max(0, w - 2 * s), ch = Math.max(0, h - 2 * s);
        int mw = uw - 2 * s, mh = vh - 2 * s;
        // The four corners are copied at 1:1 size. The right and bottom corners sit at s+cw and
        // s+ch so they end exactly at the panel's far edges.
        g.blit(sheet, x, y, s, s, u, v, s, s, 256, 256);
        g.blit(sheet, x + s + cw, y, s, s, u + uw - s, v, s, s, 256, 256);
        g.blit(sheet, x, y + s + ch, s, s, u, v + vh - s, s, s, 256, 256);
        g.blit(sheet, x + s + cw, y + s + ch, s, s, u + uw - s, v + vh - s, s, s, 256, 256);
        // The edges stretch along one axis only: top and bottom across cw, left and right (the
        // next pair) down ch.
        g.blit(sheet, x + s, y, cw, s, u + s, v, mw, s, 256, 256);
        g.blit(sheet, x + s, y + s + ch, cw, s, u + s, v + vh - s, mw, s, 256, 256);
        g.blit(sheet, x, y + s, s, ch, u, v + s, s, mh, 256, 256);
        g.blit(sheet, x + s + cw, y + s, s, ch, u + uw - s, v + s, s, mh, 256, 256);
        g.blit(sheet, x + s, y + s, cw, ch, u + s, v + s, mw, mh, 256, 256);
    }

    public static void rule(GuiGraphics graphics, int x, int y, int width) {
        // A translucent dark line with a faint light line directly under it, two pixels tall in
        // total.
        graphics.fill(x, y, x + width, y + 1, 0x606B4E2E);
        graphics.fill(x, y + 1, x + width, y + 2, 0x30FFFFFF);
    }

    public static void scrollTrack(GuiGraphics graphics, int x, int top, int bottom) {
        graphics.fill(x, top, x + 2, bottom, 0x30000000);
    }

    public static void scrollThumb(GuiGraphics graphics, int x, int y, int height) {
        graphics.fill(x, y, x + 2, y + height, LEATHER);
    }

    public static void tint(GuiGraphics graphics) {
        graphics.setColor(0.9f, 0.8f, 0.63f, 1f);
    }

    public static void untint(GuiGraphics graphics) {
        graphics.setColor(1f, 1f, 1f, 1f);
    }
}
