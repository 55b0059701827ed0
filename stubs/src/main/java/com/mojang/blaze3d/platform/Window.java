// Stand-in for Mojang's Window (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

/** No native window: it keeps the size the client pretends to have, at a GUI scale of 1. */
public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
