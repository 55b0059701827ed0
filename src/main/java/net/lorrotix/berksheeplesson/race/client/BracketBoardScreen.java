/*
 * Client screen for a bracket board container, drawn as one panel with four tabs. Every tab
 * switch, scroll step or server refresh clears the widgets and runs init again, which builds the
 * tab buttons and then only the open tab's controls, using the shared tab, scroll and typed-name
 * state. Each control sends a BoardOrder packet that carries the board position, and the screen
 * waits for the server to send back a new view. Text is drawn in panel-relative space, except on
 * the prize tab, whose chest art and labels are placed relative to the container origin.
 */
package net.lorrotix.berksheeplesson.race.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

/**
 * The bracket board screen. A panel with the board's name and its jarl on top, and four tabs
 * below: the drawn field, the entries waiting for approval, the settings, and the prize pot,
 * whose slots are real container slots in {@link BracketBoardMenu}.
 *
 * <p>Views refreshed from the server arrive in {@link #refreshed}, which rebuilds the widgets
 * and keeps a focused number box focused across the rebuild.</p>
 */
public class BracketBoardScreen extends AbstractContainerScreen<BracketBoardMenu> {

    /**
     * Tab indices, which are also the order of the tab buttons; TABS is the divisor used to share
     * the row width between them.
     */
    private static final int TAB_DRAW = 0;
    private static final int TAB_ENTRIES = 1;
    private static final int TAB_SETTINGS = 2;
    private static final int TAB_PRIZES = 3;
    private static final int TABS = 4;

    /**
     * Opaque ARGB text colours, all drawn without a shadow.
     */
    private static final int TEXT = 0xFF3A2412;
    private static final int DIM = 0xFF7A6142;
    private static final int WARN = 0xFF8C3218;
    private static final int GOOD = 0xFF3F6B2C;
    /** Title colour of the prize chest. */
    private static final int CHEST_TEXT = 0xFF463522;

    /**
     * The vanilla 54-slot chest texture; renderBg cuts a one-row chest out of it.
     */
    private static final ResourceLocation CHEST = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/gui/container/generic_54.png");

    /** Row heights. */
    private static final int ROW = 16;
    /**
     * Waiting entries use taller rows than the drawn field because their buttons are 15 high, not
     * 14.
     */
    private static final int ENTRY_ROW = 18;
    /** Top of the tab row, from the panel top. */
    private static final int TAB_ROW_TOP = 20;
    private static final int TAB_ROW = 22;
    private static final int TAB_MAX = 120;
    /**
     * Offset from contentTop to the first field row, leaving room for the shape, the draw-mode
     * line and the count line at +26.
     */
    private static final int LIST_TOP = 42;
    private static final int FLASH_TICKS = 40;

    /** The panel geometry; measured in {@link #init}. */
    private final PanelFrame panel = new PanelFrame();

    /**
     * Kept across rebuilds because init reads it; scroll is the index of the first visible row of
     * the open list.
     */
    private int tab = TAB_DRAW;
    private int scroll;
    /** The name box, kept for the "set" button to read. */
    @Nullable private EditBox nameBox;
    /**
     * Kept so refreshed can tell which number box had focus before the widgets are replaced.
     */
    @Nullable private NumberField advancingBox, sectionsBox;
    /** The name as typed, for carrying across a rebuild; null until typed. */
    @Nullable private String nameText;

    /**
     * Sets the image size before init, so the superclass centres leftPos and topPos on a 288 by
     * 222 area.
     */
    public BracketBoardScreen(BracketBoardMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 288;
        this.imageHeight = 222;
    }

    /** The y of content below the tabs. */
    private int contentTop() {
        // The tab buttons cover 20 to 38 below the panel top, so content starts at 44 and the
        // divider rule sits at 40.
        return 44;
    }

    /** How many rows fit below {@code from}. */
    private int fits(int from, int row) {
        // Gives at least 1 row, even on a panel too short for any. With a 222-high panel, field
        // rows give (222-8-44-42)/16 = 8 rows, and entry rows give (222-8-44-14)/18 = 8.
        return Math.max(1, (panel.height - 8 - contentTop() - from) / row);
    }

    /**
     * Only the jarl gets buttons and the settings form; everyone else sees the labels alone.
     */
    private boolean jarl() {
        return menu.view().youAreJarl();
    }

    @Override
    protected void init() {
        // The tab buttons are added first, then the open tab's controls, then the shown slot group
        // is synced to the tab.
        super.init();
        panel.fill(this.width, this.height, 288, 222);
        addTab(TAB_DRAW, 0, "gui.berksheepmod.board.tab.draw");
        addTab(TAB_ENTRIES, 1, "gui.berksheepmod.board.tab.entries");
        addTab(TAB_SETTINGS, 2, "gui.berksheepmod.board.tab.settings");
        addTab(TAB_PRIZES, 3, "gui.berksheepmod.board.tab.prizes");
        // Cleared on each build because only the settings tab, when opened by the jarl, makes new
        // boxes; refreshed would otherwise read boxes that are already gone.
        nameBox = null;
        advancingBox = null;
        sectionsBox = null;
        switch (tab) {
            case TAB_DRAW -> initDraw();
            case TAB_ENTRIES -> initEntries();
            case TAB_SETTINGS -> initSettings();
            default -> {}
        }
        // Only the prize tab shows the pot slots; every other tab hides all slot groups.
        showSlots(tab == TAB_PRIZES ? BracketBoardMenu.SlotGroup.POT
                : BracketBoardMenu.SlotGroup.NONE);
    }

    /** Shows the given slots locally and asks the server to match. */
    private void showSlots(BracketBoardMenu.SlotGroup shown) {
        // Returning when the group already matches keeps each rebuild from sending a button
        // packet.
        if (menu.shown() == shown) return;
        if (minecraft == null || minecraft.player == null || minecraft.gameMode == null) return;
        // The enum ordinal is the button id on both sides: it is applied locally at once and the
        // same id goes to the server, so the SlotGroup order must match what the menu expects.
        menu.clickMenuButton(minecraft.player, shown.ordinal());
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, shown.ordinal());
    }

    /**
     * Rebuilds the widgets in place after a view change, keeping a focused number box focused
     * and the typed name across the rebuild.
     */
    public void refreshed() {
        // Focus has to be read now, because rebuildWidgets throws these boxes away.
        boolean editingAdvancing = advancingBox != null && advancingBox.isFocused();
        boolean editingSections = sectionsBox != null && sectionsBox.isFocused();
        // The new view may be shorter. For example, if the field drops to 9 races with 8 rows
        // fitting, max is 1, so a scroll of 4 becomes 1.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        rebuildWidgets();
        // The argument is evaluated after the rebuild, so it names the boxes init just made; if
        // there are none, refocus does nothing.
        refocus(editingAdvancing ? advancingBox : editingSections ? sectionsBox : null);
    }

    private void refocus(@Nullable EditBox box) {
        if (box == null) return;
        // Both the screen's focused child and the box's own flag are set. The cursor goes to the
        // end without selecting, so typing continues after the existing digits.
        setFocused(box);
        box.setFocused(true);
        box.moveCursorToEnd(false);
    }

    private void addTab(int which, int slot, String key) {
        // The width left after 8 px margins and 4 px gaps is split evenly and capped; a 288-wide
        // panel gives (288-16-12)/4 = 65.
        int width = Math.min(TAB_MAX, (panel.width - 8 * 2 - 4 * (TABS - 1)) / TABS);
        Button tab = Button.builder(Component.translatable(key), b -> select(which))
                .bounds(panel.left(8) + slot * (width + 4), panel.top(TAB_ROW_TOP),
                        width, 18)
                .build(MapButton::tab);
        // The open tab's button is disabled, which marks it as selected and stops it being
        // reselected.
        tab.active = this.tab != which;
        addRenderableWidget(tab);
    }

    /**
     * Switching tabs starts the new list at the top and drops any typed name, so it does not
     * reappear later.
     */
    private void select(int which) {
        this.tab = which;
        this.scroll = 0;
        this.nameText = null;
        rebuildWidgets();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount, double delta) {
        // Each notch moves one row, whatever its size. Wheel up (positive delta) lowers scroll,
        // and lists that fit leave the event to the superclass.
        int max = maxScroll();
        if (max <= 0) return super.mouseScrolled(mouseX, mouseY, amount, delta);
        int to = Mth.clamp(scroll - (int) Math.signum(delta), 0, max);
        if (to != scroll) {
            scroll = to;
            rebuildWidgets();
        }
        // The event is consumed even at either end, so it does not fall through once the list can
        // scroll.
        return true;
    }

    private int maxScroll() {
        return switch (tab) {
            // For example, 12 races with 8 fitting rows allow a scroll of up to 4.
            case TAB_DRAW -> Math.max(0, field().size() - fits(LIST_TOP, ROW));
            case TAB_ENTRIES -> Math.max(0, waiting().size()
                    - fits(14, ENTRY_ROW));
            default -> 0;
        };
    }

    /**
     * The field and the waiting list split the view's races by pending, keep the view's order, and
     * are filtered again on each call.
     */
    private List<BracketBoardMenu.Race> field() {
        return menu.view().races().stream().filter(r -> !r.pending()).toList();
    }

    private List<BracketBoardMenu.Race> waiting() {
        return menu.view().races().stream().filter(BracketBoardMenu.Race::pending).toList();
    }

    /** The drawn field's reordering controls: step up, step down, or drop. */
    private void initDraw() {
        if (!jarl()) return;
        List<BracketBoardMenu.Race> field = field();
        // The bound is the rows left after the scroll or the rows that fit, whichever is fewer;
        // with 10 races, 8 fitting and scroll 2, it covers indices 2 to 9.
        for (int i = 0; i < Math.min(field.size() - scroll, fits(LIST_TOP, ROW)); i++) {
            BracketBoardMenu.Race race = field.get(scroll + i);
            // Uses the same row y as labelDraw, which adds 3 to centre the text on these 14-high
            // buttons.
            int y = panel.top(contentTop() + LIST_TOP + i * ROW);
            // A race is addressed by its horn position; "-" and "+" send a MOVE with a step of -1
            // or +1.
            addRenderableWidget(Button.builder(Component.literal("-"),
                            b -> move(race.horn(), -1))
                    .bounds(panel.right(122), y, 18, 14)
                    .build(MapButton::new));
            addRenderableWidget(Button.builder(Component.literal("+"),
                            b -> move(race.horn(), 1))
                    .bounds(panel.right(102), y, 18, 14)
                    .build(MapButton::new));
            // Dropping a drawn race sends the same REJECT action as rejecting a waiting entry.
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.board.drop"),
                            b -> order(RaceNetwork.BoardOrder.Action.REJECT, race.horn(), "", 0))
                    .bounds(panel.right(80), y, 72, 14)
                    .build(MapButton::new));
        }
    }

    private void move(BlockPos horn, int delta) {
        order(RaceNetwork.BoardOrder.Action.MOVE, horn, "", delta);
    }

    /** The waiting entries' verdicts: approve into the field, or reject. */
    private void initEntries() {
        if (!jarl()) return;
        List<BracketBoardMenu.Race> waiting = waiting();
        // Rows start 14 below contentTop, under the entry count line.
        for (int i = 0; i < Math.min(waiting.size() - scroll, fits(14, ENTRY_ROW)); i++) {
            BracketBoardMenu.Race entry = waiting.get(scroll + i);
            // Matches labelEntries' row y, which adds 4 to centre the text in the 15-high buttons.
            int y = panel.top(contentTop() + 14 + i * ENTRY_ROW);
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.board.approve"),
                            b -> order(RaceNetwork.BoardOrder.Action.APPROVE, entry.horn(), "", 0))
                    .bounds(panel.right(142), y, 62, 15)
                    .build(MapButton::new));
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.board.reject"),
                            b -> order(RaceNetwork.BoardOrder.Action.REJECT, entry.horn(), "", 0))
                    .bounds(panel.right(76), y, 68, 15)
                    .build(MapButton::new));
        }
    }

    /**
     * A non-jarl gets no widgets here; labelSettings shows the warning text instead.
     */
    private void initSettings() {
        BracketBoardMenu.View view = menu.view();
        if (!jarl()) return;
        int form = 90;
        int box = 54;
        // The box runs from the form column to the set button, leaving the button's 54 px plus a 6
        // px gap.
        nameBox = new EditBox(this.font, panel.left(form), panel.top(contentTop() + 10),
                panel.formRight() - box - 6 - panel.left(form), 16,
                Component.translatable("gui.berksheepmod.board.name"));
        nameBox.setMaxLength(24);
        // The typed text takes priority over the view's name, so a refresh while typing does not
        // revert the box.
        nameBox.setValue(nameText != null ? nameText : view.name());
        nameBox.setResponder(text -> nameText = text);
        addRenderableWidget(nameBox);
        // A rename targets the board itself, and reads the box when clicked rather than when
        // built.
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.set"),
                b -> order(RaceNetwork.BoardOrder.Action.RENAME, menu.pos(),
                        nameBox == null ? "" : nameBox.getValue(), 0))
                .bounds(panel.formRight() - box, panel.top(contentTop() + 10), box, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.board.name.tip")))
                .build(MapButton::new));

        // Advancing is bounded 1 to 4 and sections 1 to 8; the boxes sit 4 px above the text
        // labels at +38 and +60.
        advancingBox = number(contentTop() + 34, view.advancing(),
                new RaceConfig.Bounds(1, 4),
                RaceNetwork.BoardOrder.Action.ADVANCING);
        sectionsBox = number(contentTop() + 56, view.sections(),
                new RaceConfig.Bounds(1, 8),
                RaceNetwork.BoardOrder.Action.SECTIONS);

        // The label and the value sent both come from the view at build time. Since each refresh
        // rebuilds the button, clicking sends 1 to turn random on when it is off and 0 when it is
        // on.
        addRenderableWidget(Button.builder(onOff(view.random()),
                        b -> order(RaceNetwork.BoardOrder.Action.RANDOM, menu.pos(), "",
                                view.random() ? 0 : 1))
                .bounds(panel.formRight() - box, panel.top(contentTop() + 78), box, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.board.random.tip")))
                .build(MapButton::new));
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.board.draw_now"),
                        b -> order(RaceNetwork.BoardOrder.Action.DRAW, menu.pos(), "", 0))
                .bounds(panel.left(form), panel.top(contentTop() + 100),
                        panel.formRight() - panel.left(form), 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.board.draw_now.tip")))
                .build(MapButton::new));
    }

    /**
     * The label key comes from the action name, so ADVANCING gives
     * "gui.berksheepmod.board.advancing". The box's callback sends the typed value as the order's
     * value.
     */
    private NumberField number(int y, int value, RaceConfig.Bounds bounds,
                               RaceNetwork.BoardOrder.Action action) {
        NumberField box = new NumberField(this.font, panel.formRight() - 54, panel.top(y), 54, 16,
                Component.translatable("gui.berksheepmod.board."
                        + action.name().toLowerCase(Locale.ROOT)),
                bounds, value, false, typed -> order(action, menu.pos(), "", typed));
        addRenderableWidget(box);
        return box;
    }

    /**
     * Each order is keyed by the board position; horn is a race's horn for per-race actions, or
     * the board position again for board-wide settings.
     */
    private void order(RaceNetwork.BoardOrder.Action action, BlockPos horn, String name, int value) {
        RaceNetwork.CHANNEL.sendToServer(
                new RaceNetwork.BoardOrder(menu.pos(), action, horn, name, value));
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Searches the children again on every key press, so it finds whichever box holds focus
        // after a rebuild.
        EditBox focused = typing();
        if (focused != null && key != 256) {
            // Keys other than Escape stay with the focused box instead of the container's bindings.
            return focused.keyPressed(key, scan, modifiers) || focused.canConsumeInput();
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * NumberField boxes are EditBoxes too, so the number fields are found here as well.
     */
    @Nullable private EditBox typing() {
        for (GuiEventListener child : children()) {
            if (child instanceof EditBox box && box.isFocused()) return box;
        }
        return null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after everything else, so the hovered slot's item tooltip sits on top.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The panel and the rule under the tabs are drawn in screen coordinates; the rule's y is
        // contentTop minus 4.
        MapSkin.panel(graphics, panel.x, panel.y, panel.width, panel.height);
        MapSkin.rule(graphics, panel.left(8), panel.top(contentTop() - 4),
                panel.width - 8 * 2);
        // Builds a one-row chest by stacking the texture's title-and-first-row strip (1*18+17 = 35
        // px) directly over its 96 px player-inventory section at v 126, offset 56 and 64 from the
        // GUI origin.
        if (tab == TAB_PRIZES) {
            int x = leftPos + 56;
            int top = topPos + 64;
            int rows = 1;
            MapSkin.tint(graphics);
            graphics.blit(CHEST, x, top,
                    0, 0, 176, rows * 18 + 17);
            graphics.blit(CHEST,
                    x, top + rows * 18 + 17,
                    0, 126, 176, 96);
            MapSkin.untint(graphics);
        }
        // Drawn on every tab; it shows only when maxScroll is above zero.
        scrollbar(graphics);
    }

    /** Draws the scrollbar when the open list overflows. */
    private void scrollbar(GuiGraphics graphics) {
        int max = maxScroll();
        if (max <= 0) return;
        int top = panel.top(contentTop());
        int bottom = panel.bottom(8);
        int x = panel.right(5);
        MapSkin.scrollTrack(graphics, x, top, bottom);
        // The thumb shrinks as more rows are hidden, down to 8 px. On a 170 px track with max 2 it
        // is 170/3 = 56 px.
        int thumb = Math.max(8, (bottom - top) / (max + 1));
        // The thumb's travel is split by scroll/max; for that track, scroll 1 of 2 puts it
        // (170-56)/2 = 57 px down. max is above zero here, so the division is defined.
        int y = top + (bottom - top - thumb) * scroll / max;
        MapSkin.scrollThumb(graphics, x, y, thumb);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // The prize text is drawn before the panel translation, so it lines up with the chest that
        // renderBg placed relative to leftPos and topPos.
        if (tab == TAB_PRIZES) {
            labelPrizes(graphics);
            chestLabels(graphics);
        }
        // Panel labels use panel-relative coordinates; shift from the GUI origin to the panel's.
        graphics.pose().pushPose();
        graphics.pose().translate(panel.x - this.leftPos, panel.y - this.topPos, 0);
        panelLabels(graphics);
        graphics.pose().popPose();
    }

    /**
     * The panel's own labels, drawn in panel space: the board name with the jarl on the right,
     * and the content of the open tab.
     */
    private void panelLabels(GuiGraphics graphics) {
        BracketBoardMenu.View view = menu.view();
        // A blank name shows the unnamed text in the warning colour.
        Component plate = view.name().isBlank()
                ? Component.translatable("gui.berksheepmod.board.unnamed")
                : Component.literal(view.name());
        graphics.drawString(this.font, plate, 8, 8,
                view.name().isBlank() ? WARN : TEXT, false);
        Component footer = view.jarlName().isBlank()
                ? Component.translatable("gui.berksheepmod.board.no_jarl")
                : Component.translatable("gui.berksheepmod.board.jarl_is", view.jarlName());
        // The jarl line is right-aligned by subtracting its own width from the panel's inner right
        // edge.
        graphics.drawString(this.font, footer,
                panel.width - 8 - font.width(footer),
                8, DIM, false);
        switch (tab) {
            case TAB_DRAW -> labelDraw(graphics);
            case TAB_ENTRIES -> labelEntries(graphics);
            case TAB_SETTINGS -> labelSettings(graphics);
            default -> {}
        }
    }

    private void labelDraw(GuiGraphics graphics) {
        BracketBoardMenu.View view = menu.view();
        int y = contentTop();
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.shape",
                view.sections(), view.advancing()), 8, y, TEXT, false);
        graphics.drawString(this.font, Component.translatable(view.random()
                        ? "gui.berksheepmod.board.drawn_random" : "gui.berksheepmod.board.drawn_jarl"),
                8, y + 12, DIM, false);

        List<BracketBoardMenu.Race> field = field();
        BracketBoardMenu.Race upNext = nextUp(field);
        // Built in step with view.through(), so clothes index i belongs to qualifier i.
        List<ItemStack> clothes = new ArrayList<>();
        view.through().forEach(q -> clothes.add(q.flag().asItem()));
        // An empty field returns here, before the qualifier column, so that column is drawn only
        // when some race is drawn.
        if (field.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.no_races"),
                    8, y + 30, DIM, false);
            return;
        }
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.field", field.size()),
                8, y + 26, DIM, false);
        // Starts at -1, so the first visible row prints its round heading; later rows print one
        // whenever the section changes.
        int lastSection = -1;
        for (int i = 0; i < Math.min(field.size() - scroll, fits(LIST_TOP, ROW)); i++) {
            BracketBoardMenu.Race race = field.get(scroll + i);
            int ry = y + LIST_TOP + i * ROW + 3;
            if (race.section() != lastSection) {
                graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.round",
                        race.section()), 8, ry, GOOD, false);
                lastSection = race.section();
            }
            // Races that have run are dimmed and tagged as run; of the rest, only the first unrun
            // race in the whole field gets the next tag.
            graphics.drawString(this.font, Component.literal(race.name()), 56, ry,
                    race.run() ? DIM : TEXT, false);
            if (race.run()) {
                graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.run"),
                        130, ry, DIM, false);
            } else if (race.equals(upNext)) {
                graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.next"),
                        130, ry, GOOD, false);
            }
        }

        // Qualifiers on the right: each section's advancers with their count and team flag.
        int tx = panel.width - 8;
        int ty = y + 26;
        // Qualifier lines are 11 px apart and stop once ty passes 20 px above the panel bottom.
        for (int i = 0; i < view.through().size() && ty <= panel.height - 20; i++, ty += 11) {
            BracketBoardMenu.Qualifier q = view.through().get(i);
            Component line = Component.translatable("gui.berksheepmod.board.through",
                    q.section(), q.members());
            graphics.drawString(this.font, line, tx - font.width(line), ty, steady(q.team()), false);
            if (i < clothes.size()) {
                // The flag icon goes 20 px left of the right-aligned text and 4 px up, to centre
                // the 16 px item on the text line.
                graphics.renderItem(clothes.get(i), tx - font.width(line) - 20, ty - 4);
            }
        }
    }

    private void labelEntries(GuiGraphics graphics) {
        List<BracketBoardMenu.Race> waiting = waiting();
        graphics.drawString(this.font, waiting.isEmpty()
                        ? Component.translatable("gui.berksheepmod.board.no_entries")
                        : Component.translatable("gui.berksheepmod.board.entries", waiting.size()),
                8, contentTop(), DIM, false);
        for (int i = 0; i < Math.min(waiting.size() - scroll, fits(14, ENTRY_ROW)); i++) {
            BracketBoardMenu.Race entry = waiting.get(scroll + i);
            int y = contentTop() + 14 + i * ENTRY_ROW;
            graphics.drawString(this.font, Component.literal(entry.name()), 8, y + 4, TEXT, false);
            // Shows the entry's horn position as x, y, z beside its name.
            graphics.drawString(this.font, Component.literal(entry.horn().getX() + ", "
                            + entry.horn().getY() + ", " + entry.horn().getZ()),
                    100, y + 4, DIM, false);
        }
    }

    private void labelSettings(GuiGraphics graphics) {
        // Non-jarls see only this warning on the settings tab.
        if (!jarl()) {
            graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.not_jarl"),
                    8, contentTop(), WARN, false);
            return;
        }
        // Each label is 4 px below its widget's top, matching the box offsets used in
        // initSettings.
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.name"),
                8, contentTop() + 14, TEXT, false);
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.advancing"),
                8, contentTop() + 38, TEXT, false);
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.sections"),
                8, contentTop() + 60, TEXT, false);
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.random"),
                8, contentTop() + 82, TEXT, false);
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.advancing.tip"),
                8, contentTop() + 126, DIM, false);
    }

    private void labelPrizes(GuiGraphics graphics) {
        DragonHornMenu.PrizeInfo prize = menu.prize();
        int x = 56;
        // x 56 matches the chest offset in renderBg. The line is green when the prize is yours to
        // take, warning-coloured when awarded to someone else, and dim when unawarded.
        graphics.drawString(this.font, prizeLine(prize), x, 44,
                prize.awarded() ? (prize.yoursToTake() ? GOOD : WARN) : DIM, false);
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.pot_hint"),
                x, 53, DIM, false);
    }

    private void chestLabels(GuiGraphics graphics) {
        int px = 64;
        // 8 px in from the chest's left edge and 6 px below its top, the usual inset for a chest
        // title.
        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.board.tab.prizes"),
                px, 70, CHEST_TEXT, false);
        graphics.drawString(this.font, this.playerInventoryTitle,
                px, 64 + DragonHornMenu.chestHeight(1) - 94, CHEST_TEXT, false);
    }

    // ----- Formatting -----

    static Component prizeLine(DragonHornMenu.PrizeInfo prize) {
        // Checked in order: not awarded, then open to all, then won, which names the winner and
        // gives a countdown.
        if (!prize.awarded()) return Component.translatable("gui.berksheepmod.prize.unclaimed");
        if (prize.openToAll()) return Component.translatable("gui.berksheepmod.prize.open");
        return Component.translatable("gui.berksheepmod.prize.won", prize.winner().display(),
                clock(prize.secondsToOpen()));
    }

    static Component clock(long seconds) {
        // Splits whole seconds into minutes and zero-padded seconds, so 125 gives "2:05".
        return Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    /** A flat ARGB for a team's stored colours: its first, or the text colour if it has none. */
    private static int steady(TeamPattern team) {
        List<DyeColor> colours = team.colours();
        // getTextColor gives RGB only; the OR adds full alpha, matching the other ARGB constants.
        return colours.isEmpty() ? TEXT : 0xFF000000 | colours.get(0).getTextColor();
    }

    /** The first race in the field that has not run yet. */
    @Nullable
    private static BracketBoardMenu.Race nextUp(List<BracketBoardMenu.Race> field) {
        // Returns null for an empty field or one where every race has run; the equals check in
        // labelDraw then matches no row.
        for (BracketBoardMenu.Race race : field) if (!race.run()) return race;
        return null;
    }

    /**
     * Cycles through the team's colours, one every 40 game ticks. With 3 colours at tick 130,
     * 130/40 = 3 and 3 % 3 = 0, which picks the first; with no level loaded, the tick is 0.
     */
    private static Component teamColoured(Component text, TeamPattern team) {
        List<DyeColor> colours = team.colours();
        if (colours.isEmpty()) return text;
        Minecraft mc = Minecraft.getInstance();
        long tick = mc.level == null ? 0 : mc.level.getGameTime();
        DyeColor shown = colours.get((int) (tick / 40 % colours.size()));
        // The text is copied before styling, so the caller's component keeps its own style.
        return text.copy().withStyle(Style.EMPTY.withColor(shown.getTextColor()));
    }

    private static Component onOff(boolean on) {
        return Component.translatable(on ? "gui.berksheepmod.on" : "gui.berksheepmod.off");
    }
}
