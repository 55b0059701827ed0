package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.Mth;

/**
 * A button that, when made as a tab, draws its inactive state with the hover face instead of the
 * greyed-out one. Otherwise it draws as a plain button.
 */
public class MapButton extends Button {

    /** Whether to draw the inactive state as a tab. */
    private final boolean tab;

    /** A button drawn as a tab while inactive. */
    public static MapButton tab(Button.Builder builder) {
        // The only way to get a tab. The public constructor always makes a plain button.
        return new MapButton(builder, true);
    }

    public MapButton(Button.Builder builder) {
        super(builder);
        this.tab = false;
    }

    private MapButton(Button.Builder builder, boolean tab) {
        super(builder);
        this.tab = tab;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only an inactive tab is drawn differently; everything else is drawn as a normal button.
        if (!tab || active) {
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            return;
        }
        // The shader colour alpha is set from the button's alpha and restored to 1 after the blit,
        // so later draws are unaffected.
        graphics.setColor(1f, 1f, 1f, alpha);
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // The hover sprite, so the inactive tab looks like the hovered face.
        graphics.blitSprite(SPRITES.get(true, true), getX(), getY(), getWidth(), getHeight());
        graphics.setColor(1f, 1f, 1f, 1f);
        // The message, as Button paints it.
        renderString(graphics, Minecraft.getInstance().font, 0xFFFFFF | (Mth.ceil(alpha * 255f) << 24));
    }
}
