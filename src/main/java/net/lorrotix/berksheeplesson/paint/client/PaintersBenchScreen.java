/*
 * Builds the bench screen: for each enchantment row of the menu it lays out an Off button plus one
 * button per level, and sends the clicked row and level to the server as a single button id. The
 * buttons are built from the brush in the menu when the screen initialises. Every container tick
 * compares a string summary of that brush with the one the buttons were built from, and rebuilds
 * the widgets when they differ. Rendering draws the panel and slot frames behind the menu, then
 * names, labels and tooltips over it.
 */
package net.lorrotix.berksheeplesson.paint.client;

import net.lorrotix.berksheeplesson.paint.BrushEnchantments;
import net.lorrotix.berksheeplesson.paint.PaintersBenchMenu;
import net.lorrotix.berksheeplesson.race.client.MapButton;
import net.lorrotix.berksheeplesson.race.client.MapSkin;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The bench's panel: one row of level buttons per brush enchantment.
 */
public class PaintersBenchScreen extends AbstractContainerScreen<PaintersBenchMenu> {

    /** Where the enchantment names stand. */
    private static final int NAME_X = 32;
    /** Where the level buttons start and how wide one of them is. */
    private static final int BUTTONS_X = 118;
    /**
     * Buttons sit BUTTON_WIDTH + 1 apart, so level 3 starts at 118 + 3 * 22 = 184 from the panel's
     * left edge.
     */
    private static final int BUTTON_WIDTH = 21;

    /**
     * Indexed by level minus one in init, so level 1 is labelled "I" and level 0 gets the
     * translated off text instead.
     */
    private static final String[] NUMERALS =
            {"I", "II", "III", "IV", "V", "VI", "VII"};

    /** The enchantments the buttons were built from. */
    private String shown = "";

    /**
     * Panel size and label positions come from the menu's constants so the screen lines up with
     * the menu's slot layout.
     */
    public PaintersBenchScreen(PaintersBenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = PaintersBenchMenu.WIDTH;
        imageHeight = PaintersBenchMenu.HEIGHT;
        titleLabelY = 7;
        inventoryLabelX = 36;
        inventoryLabelY = 165;
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, which every button's bounds below are built from, so
        // it must run first.
        super.init();

        ItemStack brush = menu.brush();
        // Recorded so containerTick can tell when these buttons no longer match the brush.
        shown = describe(brush);
        for (int row = 0; row < PaintersBenchMenu.ROWS.size(); row++) {
            ResourceKey<Enchantment> key = PaintersBenchMenu.ROWS.get(row).get();
            Holder<Enchantment> holder = BrushEnchantments.holder(minecraft == null ? null : minecraft.level, key);
            int max = holder == null ? 1 : holder.value().getMaxLevel();
            int current = PaintersBenchMenu.levelOn(brush, key);
            int y = topPos + PaintersBenchMenu.ROWS_TOP + row * PaintersBenchMenu.ROW_HEIGHT;
            Tooltip tip = Tooltip.create(
                    Component.translatable("enchantment." + key.location().getNamespace() + "." + key.location().getPath() + ".desc"));
            // Runs from 0 to max inclusive; with eight ids per row, row 2 at level 3 sends id 2 *
            // 8 + 3 = 19.
            for (int level = 0; level <= max; level++) {
                // Button id sent to the menu: eight slots per row, one per level.
                int id = row * 8 + level;
                Component label = level == 0
                        ? Component.translatable("gui.berksheepmod.painters_bench.off")
                        : Component.literal(NUMERALS[level - 1]);
                // The lambda captures this button's own id; the click is sent only while a game
                // mode exists.
                Button button = Button.builder(label, button2 -> {
                            if (minecraft != null && minecraft.gameMode != null) {
                                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                            }
                        })
                        .bounds(leftPos + BUTTONS_X + level * (BUTTON_WIDTH + 1), y, BUTTON_WIDTH, 13)
                        .tooltip(tip)
                        .build(MapButton::new);
                // Nothing to change without a brush, or at the level it already has.
                button.active = !brush.isEmpty() && level != current;
                addRenderableWidget(button);
            }
        }
    }

    /** A summary of the brush's enchantments, to tell when the buttons are stale. */
    private static String describe(ItemStack brush) {
        // An empty brush gives "", the same value shown starts with, so no rebuild happens while
        // the bench stays empty.
        return brush.isEmpty() ? "" : String.valueOf(brush.getTagEnchantments());
    }

    @Override
    protected void containerTick() {
        // The summary is compared as a string, so any change in the enchantment text, including a
        // swap of brush, rebuilds every row.
        super.containerTick();
        // Rebuild the buttons when the brush or its enchantments changed.
        if (!describe(menu.brush()).equals(shown)) rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Called after super.render so hover tooltips are drawn over the widgets.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        MapSkin.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        // A divider 16 pixels above y = 176 across the panel, inset 8 pixels on each side.
        MapSkin.rule(graphics, leftPos + 8, topPos + 176 - 16, imageWidth - 16);

        // Sunken slot frames.
        for (Slot slot : menu.slots) {
            // Each frame is 18 by 18, one pixel outside the slot's item area, with dark top and
            // left strips and white bottom and right strips.
            int x = leftPos + slot.x - 1;
            int y = topPos + slot.y - 1;
            graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
            graphics.fill(x, y, x + 17, y + 1, 0xFF373737);
            graphics.fill(x, y, x + 1, y + 17, 0xFF373737);
            graphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
            graphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner, not the screen.
        graphics.drawString(font, title, 8, titleLabelY, 0xFF2A1A0C, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF463522, false);

        ItemStack brush = menu.brush();
        // noBrush is true while there is no brush.
        boolean noBrush = brush.isEmpty();
        for (int row = 0; row < PaintersBenchMenu.ROWS.size(); row++) {
            ResourceKey<Enchantment> key = PaintersBenchMenu.ROWS.get(row).get();
            // Names are drawn faded while there is no brush.
            graphics.drawString(font, Component.translatable(
                            "enchantment." + key.location().getNamespace() + "." + key.location().getPath()),
                    NAME_X, PaintersBenchMenu.ROWS_TOP + row * PaintersBenchMenu.ROW_HEIGHT + 3, noBrush ? 0xFF7A6142 : 0xFF3A2412, false);
        }
        if (noBrush) {
            // Placed 4 pixels below where the last row ends.
            graphics.drawString(font, Component.translatable("gui.berksheepmod.painters_bench.empty"),
                    8, PaintersBenchMenu.ROWS_TOP + PaintersBenchMenu.ROWS.size() * PaintersBenchMenu.ROW_HEIGHT + 4, 0xFF7A6142, false);
        }
    }

}
