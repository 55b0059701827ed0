// Stand-in for Mojang's Window (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

/** No native window: it keeps the size and GUI scale the client pretends to have. */
public final class Window {
    private final int width;
    private final int height;
    private double guiScale = 1.0;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
