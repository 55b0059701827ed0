/*
 * Edits a scale dispenser's reach, radius, trigger and cooldown above its slot grid and the player
 * inventory. rows() builds the four setting rows from the menu's current values, and both init and
 * renderLabels call it, so a control and its label share an index and a height. Every edit goes
 * through send with all four values, one of them changed, which updates the menu and posts the
 * full set to the server. Step buttons then rebuild the widgets so labels and live flags follow
 * the new state.
 */
package net.lorrotix.berksheeplesson.race.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.ScaleReach;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.lorrotix.berksheeplesson.race.menu.ScaleDispenserMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * Configuration screen for the dragon scale dispenser: reach, radius, trigger
 * and cooldown rows above the dispenser grid. The radius row is only live for
 * a proximity reach.
 */
public class ScaleDispenserScreen extends AbstractContainerScreen<ScaleDispenserMenu> {
    private static final ResourceLocation CHEST =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/dispenser.png");

    /**
     * ARGB label colours: TEXT for normal lines, DIM for rows and zone text that do not apply to
     * the current reach, WARN for problems.
     */
    private static final int TEXT = 0xFF3A2412;
    private static final int DIM = 0xFF7A6142;
    private static final int WARN = 0xFF8C3218;

    /**
     * Offsets from topPos and leftPos; row i sits at ROWS_TOP + i * ROW_HEIGHT, so the trigger row
     * (i = 2) is at 48 + 34 = 82, and its control spans x 164 to 232 inside the 240-wide image.
     */
    private static final int HEADER_TOP = 24;
    private static final int ROWS_TOP = 48;
    private static final int ROW_HEIGHT = 17;
    private static final int CONTROL_X = 164;
    private static final int CONTROL_WIDTH = 68;

    /**
     * Sized in init from the screen and image size and drawn in renderBg at its own absolute
     * coordinates.
     */
    private final PanelFrame panel = new PanelFrame();

    public ScaleDispenserScreen(ScaleDispenserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 240;
        this.imageHeight = 288;
        this.inventoryLabelY = imageHeight - 100;
        this.titleLabelY = 8;
    }

    /** One line of the settings table; {@code label} is null for number rows. */
    private record Row(String key, boolean live, @Nullable Runnable click, @Nullable Component label,
                       @Nullable RaceConfig.Bounds bounds, int now, @Nullable IntConsumer set) {

        /**
         * A row without bounds; init turns it into a button that runs click.
         */
        static Row stepper(String key, boolean live, Component label, Runnable click) {
            return new Row(key, live, click, label, null, 0, null);
        }

        /**
         * A row with bounds; init turns it into a NumberField that starts at now and hands edited
         * values to set.
         */
        static Row number(String key, boolean live, RaceConfig.Bounds bounds, int now, IntConsumer set) {
            return new Row(key, live, null, null, bounds, now, set);
        }
    }

    /**
     * The list order fixes each row's height, for the controls in init and the labels in
     * renderLabels alike, so both stay aligned as long as both read this list.
     */
    private List<Row> rows() {
        // The radius only applies to a proximity reach; otherwise its row is greyed.
        boolean ball = menu.reach() == ScaleReach.PROXIMITY;
        List<Row> rows = new ArrayList<>();
        // The lambdas read the menu when clicked, not when built, so each send carries whatever
        // the other three settings are at that moment.
        rows.add(Row.stepper("gui.berksheepmod.dispenser.reach", true,
                menu.reach().display(),
                () -> send(menu.reach().next(), menu.trigger(), menu.radius(), menu.cooldown())));
        rows.add(Row.number("gui.berksheepmod.dispenser.radius", ball, DragonScaleDispenserBlockEntity.RADIUS,
                menu.radius(),
                value -> send(menu.reach(), menu.trigger(), value, menu.cooldown())));
        rows.add(Row.stepper("gui.berksheepmod.dispenser.trigger", true, menu.trigger().display(),
                () -> send(menu.reach(), menu.trigger().next(), menu.radius(), menu.cooldown())));
        rows.add(Row.number("gui.berksheepmod.dispenser.cooldown", true,
                DragonScaleDispenserBlockEntity.COOLDOWN, menu.cooldown(),
                value -> send(menu.reach(), menu.trigger(), menu.radius(), value)));
        return rows;
    }

    @Override
    protected void init() {
        super.init();
        panel.fill(width, height, imageWidth, imageHeight);

        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int x = leftPos + CONTROL_X;
            int y = topPos + ROWS_TOP + i * ROW_HEIGHT;
            // Each row's tooltip text comes from its key with .tip appended.
            Tooltip tip = Tooltip.create(Component.translatable(row.key() + ".tip"));
            if (row.bounds() != null) {
                NumberField field = new NumberField(font, x, y, CONTROL_WIDTH, 18,
                        Component.translatable(row.key()), row.bounds(), row.now(), false, row.set());
                // A field on a row that is not live, here radius unless the reach is proximity,
                // stays visible but cannot be edited.
                field.setEditable(row.live());
                field.setTooltip(tip);
                addRenderableWidget(field);
            } else {
                Button btn = Button.builder(row.label(), b -> {
                            // rebuildWidgets runs init again, so the button shows its new label
                            // and the radius field becomes editable or not after a reach change.
                            row.click().run();
                            rebuildWidgets();
                        })
                        .bounds(x, y, CONTROL_WIDTH, 18)
                        .tooltip(tip)
                        .build(MapButton::new);
                btn.active = row.live();
                addRenderableWidget(btn);
            }
        }
    }

    /** Applies the full configuration locally and sends it to the server. */
    private void send(ScaleReach reach, ScaleTrigger trigger, int radius, int cooldown) {
        // The menu is updated before sending, so rows rebuilt right after the click read the new
        // values rather than the old ones.
        menu.set(reach, trigger, radius, cooldown);
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetDispenser(
                menu.pos(), reach, trigger, radius, cooldown));
    }

    /** Keys other than Escape go to a focused number field first. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape skips this branch so it still reaches the superclass; any other key with a
        // focused field never reaches the superclass, even when the field declines it.
        if (getFocused() instanceof NumberField field && field.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            // Swallow keys the field can take so they do not trigger screen shortcuts.
            return field.keyPressed(key, scan, modifiers) || field.canConsumeInput();
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so hovered slot tooltips appear above the widgets.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        MapSkin.panel(graphics, panel.x, panel.y, panel.width, panel.height);
        // A divider under the title at y 18 relative to the image, inset 8 on each side.
        MapSkin.rule(graphics, leftPos + 8, topPos + HEADER_TOP - 6, imageWidth - 16);
        // Vanilla dispenser texture, tinted to the panel, behind the slot grid.
        MapSkin.tint(graphics);
        // Draws a 176 by 166 region from the top-left of the texture, offset 32 right and 116 down
        // in the image.
        graphics.blit(CHEST, leftPos + 32, topPos + 116, 0, 0, 176, 166);
        MapSkin.untint(graphics);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label positions here are relative to the image's top-left corner.
        graphics.drawString(font, title, 8, titleLabelY, TEXT, false);
        graphics.drawString(font,
                Component.translatable("gui.berksheepmod.horn.channel", menu.channel().display()),
                8, HEADER_TOP, TEXT, false);
        // zoneLine draws nothing without a channel, so this warning at y 36 is not overlapped by
        // it.
        if (menu.channel().isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.dispenser.no_signal"),
                    8, HEADER_TOP + 12, WARN, false);
        }

        // Zone info at y 34 and the horn warning at y 44 stay above the first row label at y 53.
        zoneLine(graphics, HEADER_TOP + 10);
        raceLine(graphics, HEADER_TOP + 20);

        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            graphics.drawString(font, Component.translatable(row.key()), 8,
                    ROWS_TOP + i * ROW_HEIGHT + 5, row.live() ? TEXT : DIM, false);
        }

        // Heading for the dispenser slots, just below the texture's top edge at y 116.
        int inventoryTop = 122;
        graphics.drawString(font, Component.translatable("gui.berksheepmod.dispenser.contents"),
                40, inventoryTop, 0xFF463522, false);
        graphics.drawString(font, playerInventoryTitle, 40, inventoryLabelY, 0xFF463522, false);
    }

    /** Warns when the trigger needs a race on a set channel but no horn is present. */
    private void raceLine(GuiGraphics graphics, int y) {
        // All three must hold: the trigger depends on a race, a channel is set, and the menu
        // reports no horn; without a channel the no-signal warning shows instead.
        if (menu.trigger().needsRace() && !menu.channel().isEmpty() && !menu.hasHorn()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.dispenser.no_horn"),
                    8, y, 0xFF8C3218, false);
        }
    }

    /** What the selected reach resolves against: the zone count around the
     *  dispenser for enclosing, otherwise the area zone (dimmed unless the
     *  reach is area). */
    private void zoneLine(GuiGraphics graphics, int y) {
        if (menu.channel().isEmpty()) {
            return;
        }
        if (menu.reach() == ScaleReach.ENCLOSING) {
            // With no zone around the dispenser the line turns into a warning; otherwise it shows
            // the count, for example 2 zones.
            int found = menu.zonesAround();
            graphics.drawString(font, found == 0
                            ? Component.translatable("gui.berksheepmod.dispenser.no_zone_here")
                            : Component.translatable("gui.berksheepmod.dispenser.zones_here", found),
                    8, y, found == 0 ? WARN : TEXT, false);
            return;
        }
        // For proximity the area zone is still listed, dimmed, and an unset zone dims instead of
        // warning.
        boolean area = menu.reach() == ScaleReach.AREA;
        graphics.drawString(font, Component.translatable("gui.berksheepmod.dispenser.area_zone"),
                8, y, area ? TEXT : DIM, false);
        DragonHornMenu.ZoneInfo zone = menu.zone();
        if (zone == null) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.stand.zone_unset"),
                    56, y, area ? WARN : DIM, false);
        } else {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.zone_size",
                            zone.xSpan(), zone.ySpan(), zone.zSpan()),
                    56, y, area ? TEXT : DIM, false);
            // The piece count is added only for a shaped zone and is always dim.
            if (zone.shaped()) {
                graphics.drawString(font,
                        Component.translatable("gui.berksheepmod.zone.pieces", zone.pieces()),
                        116, y, DIM, false);
            }
        }
    }
}
