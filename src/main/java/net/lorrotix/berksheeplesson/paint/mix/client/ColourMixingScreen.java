/*
 * Client screen for the colour mixing menu: minus and plus buttons for each input, the part count
 * between them, a preview square of the mixed colour, and a save button. Buttons send only an id
 * to the server through handleInventoryButtonClick, and everything shown is read back each frame
 * or tick from the menu's mix(), parts() and book(). A negative mix() means there is no colour
 * yet, which disables save, suppresses the preview tooltip, fills the preview with a fixed tone
 * and shows a hint.
 */
package net.lorrotix.berksheeplesson.paint.mix.client;

import net.lorrotix.berksheeplesson.paint.mix.ColourMixingMenu;
import net.lorrotix.berksheeplesson.paint.mix.PaintMixing;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.race.client.MapButton;
import net.lorrotix.berksheeplesson.race.client.MapSkin;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Colour Mixing Table: part counters on the left, mixed preview beside them. */
public class ColourMixingScreen extends AbstractContainerScreen<ColourMixingMenu> {
    /**
     * Panel-relative x positions of the minus and plus columns; each count is centred in the 16
     * pixels that start at x 50, between them.
     */
    private static final int MINUS_X = 34;
    private static final int PLUS_X = 66;
    /**
     * Preview square bounds, shared by renderBg and the hover test in render so that the tooltip
     * area matches the drawn square.
     */
    private static final int PREVIEW_X = 92;
    private static final int PREVIEW_Y = 18;
    private static final int PREVIEW_SIZE = 40;
    private Button save;

    public ColourMixingScreen(ColourMixingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel size comes from the menu constants, so the background and the slot positions
        // agree.
        imageWidth = ColourMixingMenu.WIDTH;
        imageHeight = ColourMixingMenu.HEIGHT;
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = 107 - 18;
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < ColourMixingMenu.INPUTS; i++) {
            int y = topPos + 20 + i * 22;
            final int part = i;
            // Ids interleave: input 0 sends 0 and 1, input 1 sends 2 and 3, and so on; part is
            // copied to a final local so the lambdas can capture it.
            addRenderableWidget(Button.builder(Component.literal("-"), b -> click(part * 2)).bounds(leftPos + MINUS_X, y, 14, 16).build(MapButton::new));
            addRenderableWidget(Button.builder(Component.literal("+"), b -> click(part * 2 + 1)).bounds(leftPos + PLUS_X, y, 14, 16).build(MapButton::new));
        }
        save = addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.colour_mixing_table.save"), b -> click(ColourMixingMenu.SAVE)).bounds(leftPos + 110 + 20, topPos + PREVIEW_Y + PREVIEW_SIZE + 8 - 1, 44, 18).build(MapButton::new));
    }

    private void click(int id) {
        // gameMode is null outside a world, and in that case clicks do nothing.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Refreshed every tick, so save becomes active as soon as there is a mix and the menu's
        // book slot holds a swatch book.
        save.active = menu.mix() >= 0 && menu.book().getItem() instanceof SwatchBookItem;
    }

    @Override
    public void render(GuiGraphics graphics, int mx, int my, float partial) {
        super.render(graphics, mx, my, partial);
        int colour = menu.mix();
        // The hover test uses half-open bounds, matching the fill in renderBg.
        if (colour >= 0 && mx >= leftPos + PREVIEW_X && mx < leftPos + PREVIEW_X + PREVIEW_SIZE && my >= topPos + PREVIEW_Y && my < topPos + PREVIEW_Y + PREVIEW_SIZE) {
            graphics.renderTooltip(font, Component.literal(PaintMixing.hex(colour)), mx, my);
        }
        // Draws the standard tooltip for a hovered slot item, after the preview tooltip.
        renderTooltip(graphics, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partial, int mx, int my) {
        MapSkin.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        MapSkin.rule(graphics, leftPos + 8, topPos + 100 - 14, imageWidth - 16);
        // Each slot gets an 18 by 18 framed box, drawn one pixel up and left of the slot's item
        // position.
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x - 1;
            int y = topPos + slot.y - 1;
            graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
            graphics.fill(x, y, x + 17, y + 1, 0xFF373737);
            graphics.fill(x, y, x + 1, y + 17, 0xFF373737);
            graphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
            graphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
        }
        int x = leftPos + PREVIEW_X;
        int y = topPos + PREVIEW_Y;
        graphics.fill(x - 1, y - 1, x + PREVIEW_SIZE + 1, y + PREVIEW_SIZE + 1, 0xFF3A2412);
        int colour = menu.mix();
        // Alpha is forced opaque because mix() holds RGB only.
        graphics.fill(x, y, x + PREVIEW_SIZE, y + PREVIEW_SIZE, colour >= 0 ? 0xFF000000 | colour : 0xFFC9B48E);
        int midY = topPos + 42 + 16 / 2;
        graphics.fill(x + PREVIEW_SIZE + 4, midY - 1, leftPos + PREVIEW_X + 56 - 5, midY + 1, 0xFF6B4E2E);
        graphics.fill(leftPos + PREVIEW_X + 56 - 6, midY - 3, leftPos + PREVIEW_X + 56 - 4, midY + 3, 0xFF6B4E2E);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mx, int my) {
        // Labels are drawn in panel-relative coordinates.
        graphics.drawString(font, title, 8, titleLabelY, 0xFF2A1A0C, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF463522, false);
        for (int i = 0; i < ColourMixingMenu.INPUTS; i++) {
            String count = String.valueOf(menu.parts(i));
            // Centring example: a count 6 pixels wide starts at x 55.
            int cx = 50 + (16 - font.width(count)) / 2;
            int cy = 20 + i * 22 + 4;
            graphics.drawString(font, count, cx, cy, 0xFF3A2412, false);
        }
        // The hint sits 6 pixels after the end of the inventory label, on the same line.
        if (menu.mix() < 0) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.colour_mixing_table.hint"), inventoryLabelX + font.width(playerInventoryTitle) + 6, inventoryLabelY, 0xFF7A6142, false);
        }
    }
}
