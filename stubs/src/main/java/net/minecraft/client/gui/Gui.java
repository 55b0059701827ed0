// Stand-in for Minecraft's Gui (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private final LayeredDraw layers = new LayeredDraw();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The HUD's layers in drawing order (the stand-in loader adds the registered ones). */
    public LayeredDraw layers() {
        return layers;
    }

    /** A frame of the HUD: each layer draws in turn. */
    public void render(GuiGraphics graphics, net.minecraft.client.DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }
}
