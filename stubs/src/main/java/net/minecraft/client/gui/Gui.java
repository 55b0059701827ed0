// Stand-in for Minecraft's Gui (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }
}
