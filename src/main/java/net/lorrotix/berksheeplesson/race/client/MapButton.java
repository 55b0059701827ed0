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

    /** Vertical offset of the hover face in the widget texture. */
    private static final int FACE_HOVER = 86;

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
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only an inactive tab is drawn differently; everything else is drawn as a normal button.
        if (!tab || f_93623_) {
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            return;
        }
        // The shader colour alpha is set from the button's alpha and restored to 1 after the blit,
        // so later draws are unaffected.
        graphics.m_280246_(1f, 1f, 1f, f_93625_);
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // Nine-slice blit from the hover row at FACE_HOVER, so the inactive tab looks like the
        // hovered face.
        graphics.m_280027_(f_93617_, m_252754_(), m_252907_(), m_5711_(), m_93694_(),
                20, 4, 200, 20, 0, FACE_HOVER);
        graphics.m_280246_(1f, 1f, 1f, 1f);
        // The message, as Button paints it.
        m_280139_(graphics, Minecraft.m_91087_().f_91062_, 0xFFFFFF | (Mth.m_14167_(f_93625_ * 255f) << 24));
    }
}
