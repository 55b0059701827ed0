/*
 * Client-only screen that shows the swatch book held in one hand and turns clicks into
 * SwatchMessages.Edit packets. It never changes the stack itself. It sends an action, the server
 * edits the book, and the screen re-reads swatches() and chosen() from the held stack on every
 * tick and frame, so the grid follows the synced result. The name field is refilled only when the
 * chosen index changes, so text being typed is not overwritten in the meantime.
 */
package net.lorrotix.berksheeplesson.paint.mix.client;

import java.util.List;

import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.mix.PaintMixing;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchMessages;
import net.lorrotix.berksheeplesson.race.client.MapButton;
import net.lorrotix.berksheeplesson.race.client.MapSkin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The swatch book: a 9x3 grid of saved colours. Clicking a swatch chooses it;
 * the field under the grid renames it, and the buttons below remove it or add
 * the paint held in the other hand.
 */
public class SwatchBookScreen extends Screen {

    private static final int WIDTH = 196;
    private static final int HEIGHT = 150;
    private static final int CELL = 20;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 22;

    private final InteractionHand hand;
    private EditBox name;
    /**
     * The chosen index whose name is in the field. It starts at -2 because chosen() never returns
     * that value, so the first tick always fills the field.
     */
    private int editing = -2;
    private int left;
    private int top;

    private SwatchBookScreen(InteractionHand hand) {
        super(Component.translatable("item.berksheepmod.swatch_book"));
        this.hand = hand;
    }

    /**
     * Built only through this method, which the item calls on the client with the hand that was
     * used.
     */
    public static void open(InteractionHand hand) {
        Minecraft.getInstance().setScreen(new SwatchBookScreen(hand));
    }

    private ItemStack book() {
        // Looked up on every call, so the screen always sees the current stack in its hand, or
        // EMPTY when there is no player.
        return Minecraft.getInstance().player == null ? ItemStack.EMPTY : Minecraft.getInstance().player.getItemInHand(hand);
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        top = (height - HEIGHT) / 2;
        // The controls row sits 8 pixels below the three grid rows.
        int row = top + GRID_Y + CELL * 3 + 8;
        name = new EditBox(font, left + GRID_X, row, 120, 16, Component.translatable("gui.berksheepmod.swatch_book.name"));
        // The field length matches trim()'s limit, so the server never cuts a typed name.
        name.setMaxLength(SwatchBookItem.NAME_LENGTH);
        addRenderableWidget(name);
        // Rename and remove act on whichever swatch is chosen at click time; send() drops them
        // when the book is empty and chosen() is -1.
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.swatch_book.rename"),
                b -> send(SwatchMessages.Action.RENAME, SwatchBookItem.chosen(book()), name.getValue()))
                .bounds(left + 132, row - 1, 56, 18).build(MapButton::new));
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.swatch_book.remove"),
                b -> send(SwatchMessages.Action.REMOVE, SwatchBookItem.chosen(book()), ""))
                .bounds(left + GRID_X, row + 22, 86, 18).build(MapButton::new));

        // Add sends a placeholder index of 0, because the server takes the paint from the opposite
        // hand.
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.swatch_book.add"),
                b -> send(SwatchMessages.Action.ADD_OFF_HAND, 0, ""))
                .bounds(left + GRID_X + 90, row + 22, 90, 18).build(MapButton::new));
    }

    private void send(SwatchMessages.Action action, int index, String text) {
        if (action != SwatchMessages.Action.ADD_OFF_HAND && index < 0) return;
        PaintNetwork.CHANNEL.sendToServer(new SwatchMessages.Edit(hand, action, index, text));
    }

    @Override
    public void tick() {
        super.tick();
        // Closes once the hand no longer holds a swatch book, for example after it is dropped or
        // swapped.
        if (!(book().getItem() instanceof SwatchBookItem)) {
            onClose();
            return;
        }
        int chosen = SwatchBookItem.chosen(book());
        // The field is refilled only on a change of selection, so unsaved text survives ticks;
        // after a rename the field already matches the new name.
        if (chosen != editing) {
            editing = chosen;
            List<SwatchBookItem.Swatch> swatches = SwatchBookItem.swatches(book());
            name.setValue(chosen >= 0 ? swatches.get(chosen).name() : "");
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int index = swatchAt(mx, my);
        // A click on an empty cell, or outside the grid, falls through to the widgets.
        if (index >= 0 && index < SwatchBookItem.swatches(book()).size()) {
            send(SwatchMessages.Action.CHOOSE, index, "");
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private int swatchAt(double mx, double my) {
        // Uses floor rather than a cast so that points left of or above the grid give -1: half a
        // cell left gives floor(-0.5) = -1, where a cast would give 0.
        int col = (int) Math.floor((mx - left - GRID_X) / CELL);
        int row = (int) Math.floor((my - top - GRID_Y) / CELL);
        if (col < 0 || col >= 9 || row < 0 || row >= 3) return -1;
        // For example, row 1 and column 1 give index 10.
        return row * 9 + col;
    }

    @Override
    public void render(GuiGraphics graphics, int mx, int my, float partial) {
        // super.render below calls the overridden renderBackground, which is empty, so the
        // backdrop is drawn once here, under the panel.
        super.renderBackground(graphics, mx, my, partial);
        MapSkin.panel(graphics, left, top, WIDTH, HEIGHT);
        graphics.drawString(font, title, left + GRID_X, top + 8, 0xFF2A1A0C, false);

        List<SwatchBookItem.Swatch> swatches = SwatchBookItem.swatches(book());
        int chosen = SwatchBookItem.chosen(book());
        // All MAX cells are drawn, and cells past the last swatch get a plain fill.
        for (int i = 0; i < SwatchBookItem.MAX; i++) {
            int cx = left + GRID_X + i % 9 * CELL;
            int cy = top + GRID_Y + i / 9 * CELL;
            graphics.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, 0xFF5A4630);
            if (i < swatches.size()) {
                graphics.fill(cx + 1, cy + 1, cx + CELL - 3, cy + CELL - 3, 0xFF000000 | swatches.get(i).colour());
                // The chosen swatch gets two nested outlines, two pixels and one pixel outside its
                // cell.
                if (i == chosen) graphics.renderOutline(cx - 2, cy - 2, CELL + 2, CELL + 2, 0xFFFFFFFF);
                if (i == chosen) graphics.renderOutline(cx - 1, cy - 1, CELL, CELL, 0xFF000000);
            } else {
                graphics.fill(cx + 1, cy + 1, cx + CELL - 3, cy + CELL - 3, 0xFFC9B48E);
            }
        }
        if (swatches.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.swatch_book.empty"),
                    left + GRID_X, top + GRID_Y + CELL * 3 - 10, 0xFF7A6142, false);
        }

        // Widgets draw over the grid, and the swatch tooltip comes last so it sits on top.
        super.render(graphics, mx, my, partial);

        int hovered = swatchAt(mx, my);
        if (hovered >= 0 && hovered < swatches.size()) {
            SwatchBookItem.Swatch swatch = swatches.get(hovered);
            String label = swatch.name().isEmpty() ? PaintMixing.hex(swatch.colour())
                    : swatch.name() + "  " + PaintMixing.hex(swatch.colour());
            graphics.renderTooltip(font, Component.literal(label), mx, my);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mx, int my, float partial) {
        // Drawn once at the start of render(), under the panel and grid.
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the book is open.
        return false;
    }
}
