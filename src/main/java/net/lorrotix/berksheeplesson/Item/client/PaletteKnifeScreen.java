package net.lorrotix.berksheeplesson.Item.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PaletteKnifeMenu;
import net.lorrotix.berksheeplesson.entity.PaintScheme;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.race.client.MapSkin;
import net.lorrotix.berksheeplesson.util.Colours;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;

/**
 * The palette knife's window: a grid of paint choices, one row per wool area.
 */
public class PaletteKnifeScreen extends AbstractContainerScreen<PaletteKnifeMenu> {

    /** The main text colour. */
    private static final int TEXT = 0xFF3A2412;

    /** A lower-contrast text tone. */
    private static final int DIM = 0xFF7A6142;

    // ---- Geometry. The screen grows to fill the window when it is larger than the base size.

    private static final int BASE_WIDTH = 330;
    /**
     * The minimum size; init() widens the screen to the window when the window is larger.
     */
    private static final int BASE_HEIGHT = 170;

    /** The top of the content below the title rule. */
    private static final int CONTENT_TOP = 26;

    /** The left edge of the swatches, leaving room for the area names. */
    private static final int STRIP_X = 68;

    /** The size of a swatch. */
    private static final int CELL = 13;

    /** The horizontal distance between swatches. */
    private static final int PITCH = 14;

    /** The vertical distance between area rows. */
    private static final int ROW_PITCH = 20;

    /** The first row of the grid, below its rule. */
    private static final int ROWS_TOP = 48;

    public PaletteKnifeScreen(PaletteKnifeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = BASE_WIDTH;
        this.imageHeight = BASE_HEIGHT;
    }

    @Override
    protected void init() {
        // Set before super.init(), which places leftPos and topPos from imageWidth and
        // imageHeight. Once the screen fills the window both come out at 0.
        this.imageWidth = Math.max(BASE_WIDTH, this.width);
        this.imageHeight = Math.max(BASE_HEIGHT, this.height);
        super.init();
    }

    /**
     * Rows follow WoolArea order; ordinal 2 starts at topPos + 48 + 40 = topPos + 88. renderLabels
     * uses the same spacing so names line up with rows.
     */
    private int rowTop(WoolArea area) {
        return topPos + ROWS_TOP + area.ordinal() * ROW_PITCH;
    }

    /**
     * PITCH is one more than CELL, leaving a 1-pixel gap; index 3 starts at leftPos + 68 + 42 =
     * leftPos + 110.
     */
    private int cellLeft(int index) {
        return leftPos + STRIP_X + index * PITCH;
    }

    /** Whether clicking this cell changes anything. An impossible choice for the area is inert -
     * offering it would leave it "selected" after a click that did nothing. */
    private static boolean offered(WoolArea area, int index) {
        return PaintScheme.legal(area, PaintScheme.CHOICES.get(index));
    }

    /** The (area, choice) cell under the mouse, or null for anything else - the words are not
     * hit along with their swatches, so a click beside a section's name is not a click on it. */
    private @Nullable Cell cellAt(double mouseX, double mouseY) {
        for (WoolArea area : WoolArea.values()) {
            int y = rowTop(area);
            // A row hits only within [y, y + CELL), so the 7 pixels between rows hit nothing.
            if (mouseY < y || mouseY >= y + CELL) continue;
            for (int i = 0; i < PaintScheme.CHOICES.size(); i++) {
                int x = cellLeft(i);
                if (mouseX < x || mouseX >= x + CELL) continue;
                // Cells do not overlap, so the first hit is the only one; an inert cell gives null
                // instead of continuing.
                return offered(area, i) ? new Cell(area, i) : null;
            }
        }
        return null;
    }

    /** An area and an index into {@code PaintScheme.CHOICES}. */
    private record Cell(WoolArea area, int index) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Cell cell = cellAt(mouseX, mouseY);
        // Clicks that miss an offered cell go on to the normal screen handling.
        if (cell == null) return super.mouseClicked(mouseX, mouseY, button);

        int choice = PaintScheme.CHOICES.get(cell.index());
        // Apply the choice to the scheme the screen renders from as well as sending it to the server.
        menu.choose(cell.area(), choice);
        // The local scheme is already changed above; the server click and the sound are sent only
        // when a game mode exists.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, PaletteKnifeMenu.buttonFor(cell.area(), choice));
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
        // Consumes the click so it reaches nothing else.
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        Cell cell = cellAt(mouseX, mouseY);
        // Only offered cells get a name tooltip, because cellAt gives null for inert ones.
        if (cell != null) graphics.renderTooltip(font, nameOf(PaintScheme.CHOICES.get(cell.index())), mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        MapSkin.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        // The title rule sits 6 pixels above the content, at topPos + 20.
        MapSkin.rule(graphics, leftPos + 8, topPos + CONTENT_TOP - 6, imageWidth - 16);

        PaintScheme scheme = menu.scheme();
        for (WoolArea area : WoolArea.values()) {
            int y = rowTop(area);
            for (int i = 0; i < PaintScheme.CHOICES.size(); i++)
                cell(graphics, area, i, cellLeft(i), y, scheme.wanted(area) == PaintScheme.CHOICES.get(i));
        }
    }

    private void cell(GuiGraphics graphics, WoolArea area, int index, int x, int y, boolean selected) {
        int choice = PaintScheme.CHOICES.get(index);
        boolean open = offered(area, index);

        // Non-negative choices are dye ids; -2 means leave the area and -1 means bare.
        if (choice >= 0) {
            // A paint: the swatch is filled with its colour.
            graphics.fill(x, y, x + CELL, y + CELL, swatch(DyeColor.byId(choice)));
        } else {
            // The two non-paints get a mark instead of a colour: "-" to leave the area, "x" for bare.
            graphics.fill(x, y, x + CELL, y + CELL, 0x30000000);
            // Any negative choice other than -2 shows "x".
            String mark = choice == PaintScheme.LEAVE ? "-" : "x";
            // Centres the mark: with a mark 5 pixels wide it sits at x + 1 + 4 = x + 5.
            graphics.drawString(font, mark, x + 1 + (CELL - font.width(mark)) / 2, y + 2,
                    open ? TEXT : DIM, false);
        }
        outline(graphics, x, y, CELL, 0x406B4E2E);

        // A slash across a choice the area does not allow.
        if (!open) graphics.fill(x, y + CELL / 2, x + CELL, y + CELL / 2 + 1, 0xFF8C3218);
        // The selection frame sits outside the cell: a dark ring 2 pixels out and a light ring 1
        // pixel out.
        if (selected) {
            outline(graphics, x - 2, y - 2, CELL + 4, 0xFF2A1A0C);
            outline(graphics, x - 1, y - 1, CELL + 2, 0x80FFFFFF);
        }
    }

    /**
     * Draws four 1-pixel edges inside a size-by-size square.
     */
    private static void outline(GuiGraphics graphics, int x, int y, int size, int colour) {
        graphics.fill(x, y, x + size, y + 1, colour);
        graphics.fill(x, y + size - 1, x + size, y + size, colour);
        graphics.fill(x, y, x + 1, y + size, colour);
        graphics.fill(x + size - 1, y, x + size, y + size, colour);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to leftPos and topPos, so rows use ROWS_TOP without
        // topPos.
        graphics.drawString(font, title, 8, 8, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.brush.hint"), 8, CONTENT_TOP, DIM, false);
        for (WoolArea area : WoolArea.values())
            graphics.drawString(font, area.display(), 8, ROWS_TOP + area.ordinal() * ROW_PITCH + 3, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.brush.order"), 8,
                ROWS_TOP + WoolArea.values().length * ROW_PITCH + 4, DIM, false);
    }

    /**
     * Same packing as the item tints, but fill needs ARGB, so full alpha is added here.
     */
    private static int swatch(DyeColor colour) {
        float[] rgb = Colours.dye(colour);
        return 0xFF000000 | ((int) (rgb[0] * 255) << 16) | ((int) (rgb[1] * 255) << 8) | (int) (rgb[2] * 255);
    }

    private static Component nameOf(int choice) {
        return switch (choice) {
            case PaintScheme.LEAVE -> Component.translatable("gui.berksheepmod.brush.leave");
            case PaintScheme.BARE -> Component.translatable("gui.berksheepmod.brush.bare");
            default -> Component.translatable("color.minecraft." + DyeColor.byId(choice).getName());
        };
    }
}
