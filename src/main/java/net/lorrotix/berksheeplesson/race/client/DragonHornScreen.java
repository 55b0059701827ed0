/*
 * Client screen for the dragon horn block's container menu, built as a panel of tabs whose widgets
 * are thrown away and rebuilt by init each time the tab, the scroll position or the menu's data
 * changes. Each tab pairs an init method that places controls with a label method that draws text
 * in renderLabels, and both read the same menu snapshot and the same row and grid arithmetic, so
 * controls and their labels line up. Edits are written into the menu's local copy first and then
 * sent to the server, either as one whole-state SetHornState packet or as a single SetRacer,
 * TeamOrder or HornOrder. The current tab, the scroll offset and any half-typed box text are
 * fields, so they outlive each rebuild. Which group of the block's item slots is visible is
 * switched through the menu's button channel.
 */
package net.lorrotix.berksheeplesson.race.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.lorrotix.berksheeplesson.race.BannerStamp;
import net.lorrotix.berksheeplesson.race.Ghosts;
import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.Points;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceHud;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.SheepValues;
import net.lorrotix.berksheeplesson.race.TeamBanners;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

/**
 * The dragon horn's screen.
 *
 * <p>A set of tabs: the teams, the players, your team, the sheep, the course
 * tools, the race rules, the permissions, the items, the prizes, the bracket,
 * the banners and the chieftain's controls.  The Items and Prizes tabs show the
 * block's stock and the pot, one group of slots at a time.
 *
 * <p>The tabs wrap onto as many rows as the panel needs, and the lists scroll.
 */
public class DragonHornScreen extends AbstractContainerScreen<DragonHornMenu> {

    /**
     * Tab ids are what select stores and what init, maxScroll and panelLabels switch on; the
     * layout slot passed to addTab is separate, which is how the chieftain tab (id 10) can sit in
     * the last slot.
     */
    private static final int TAB_TEAMS   = 0;
    private static final int TAB_PLAYERS = 1;
    private static final int TAB_YOURS   = 2;
    private static final int TAB_SHEEP   = 3;
    private static final int TAB_TOOLS   = 4;
    private static final int TAB_CONFIG  = 5;
    private static final int TAB_PERMS   = 6;
    private static final int TAB_ITEMS   = 7;
    private static final int TAB_PRIZES  = 8;
    private static final int TAB_BRACKET  = 9;
    private static final int TAB_CHIEFTAIN = 10;
    private static final int TAB_BANNERS = 11;
    /**
     * Counts every tab id; tabCount takes one off when the chieftain tab is hidden.
     */
    private static final int TABS = 12;
    /**
     * The fewest tabs a row is given, even when the panel is too narrow for that many at TAB_MIN.
     */
    private static final int TABS_PER_ROW = 5;
    /** The space a tab row takes, and where the first row sits below the panel's top. */
    private static final int TAB_ROW = 22;
    /**
     * First tab row's top, measured from the panel's top edge; each later row is TAB_ROW further
     * down.
     */
    private static final int TAB_ROW_TOP = 20;
    /** The narrowest a tab is laid out at, and the widest it may grow. */
    private static final int TAB_MIN = 56, TAB_MAX = 110;

    /** Text (#3A2412) and dim text (#7A6142). */
    private static final int TEXT = 0xFF3A2412;
    private static final int DIM  = 0xFF7A6142;
    /**
     * Used for locked notices, banned people, join requests and other things needing attention.
     */
    private static final int WARN = 0xFF8C3218;
    /**
     * Used for running races, stored ghosts, a carried banner and other good states.
     */
    private static final int GOOD = 0xFF3F6B2C;
    /**
     * Text drawn over the vanilla chest texture on the Items and Prizes tabs.
     */
    private static final int CHEST_TEXT = 0xFF463522;

    /** First line below the tabs, when they fit on one row. */
    private static final int CONTENT_TOP = 44;
    /**
     * Passed to the container base class as imageWidth and imageHeight, so leftPos and topPos (and
     * so the slots) come from this size, and handed to the panel as its base size in init.
     */
    private static final int BASE_WIDTH  = 300;
    private static final int BASE_HEIGHT = 232;
    /** The narrowest a grid column may be. */
    private static final int GRID_MIN_COLUMN = 150;
    /** Row height of the colour grid. */
    private static final int TEAM_ROW = 17;
    /** Tool rows are only read, so they pack tighter than clickable ones. */
    private static final int TOOL_ROW = 12;
    /**
     * Row height for players, team members and the people list alike.
     */
    private static final int PLAYER_ROW = 17;
    /** Row height of the config grid. */
    private static final int CONFIG_ROW = 20;
    /** Where the people list starts, below the search line. */
    private static final int PERSON_TOP = 36;
    /**
     * Offset below contentTop where member rows start, below the name, victory, banner and cloth
     * lines; the member count line is drawn 12 above it.
     */
    private static final int MEMBER_TOP = 92;
    private static final int BANNER_BUTTON = 33;
    /**
     * Room taken back from the form's right edge where the your-team banner buttons start.
     */
    private static final int BANNER_GROUP = 167;
    /**
     * Row height of the banner shelf list.
     */
    private static final int BANNER_ROW = 20;
    /** The space above the config grid, taken by copy and paste. */
    private static final int CONFIG_HEADER = 22;
    /**
     * Longest search text the people search box accepts.
     */
    private static final int SEARCH_LIMIT = 16;
    /** Ticks each colour of a many-coloured team is shown for. */
    private static final int FLASH_TICKS = 40;

    /**
     * Panel geometry; left, top, right and bottom turn panel offsets into screen positions, and
     * init refills it from the window size before anything is laid out.
     */
    private final PanelFrame panel = new PanelFrame();
    /**
     * Survives rebuilds because rebuildWidgets only clears widgets and reruns init; select is the
     * one place it changes.
     */
    private int tab = TAB_TEAMS;
    /**
     * Index of the first shown row.  On grid tabs it is a row within each column, so all columns
     * scroll together.
     */
    private int scroll;
    /** One racing button per shown row, so they can be re-labelled without a rebuild. */
    private final List<Button> racingButtons = new ArrayList<>();
    /** The team name box, shown to the leader. */
    @Nullable
    private EditBox nameBox;
    /**
     * The vanilla chest texture, blitted in two slices by chest to sit under the block's slots.
     */
    private static final ResourceLocation CHEST =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png");
    /** The search line at the top of the people list. */
    @Nullable
    private EditBox searchBox;
    @Nullable
    private EditBox raceBox;
    @Nullable
    private EditBox bracketBox;
    @Nullable
    private EditBox victoryBox;
    @Nullable
    private EditBox bannerBox;
    @Nullable
    private EditBox customBox;
    /** What was typed into the boxes, kept across rebuilds. */
    @Nullable
    private String customText;
    @Nullable
    private String victoryText;
    @Nullable
    private String bannerText;
    @Nullable
    private String raceText;
    @Nullable
    private String bracketText;

    /**
     * The menu supplies every value the tabs show; nothing is fetched here.
     */
    public DragonHornScreen(DragonHornMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = BASE_WIDTH;
        this.imageHeight = BASE_HEIGHT;
    }

    /** Where the content starts, once the tab rows wrap onto however many lines. */
    private int contentTop() {
        // With one tab row this is 44; with two it is 66, so every tab's content slides down as
        // the tabs wrap.
        return CONTENT_TOP + (tabRows() - 1) * TAB_ROW;
    }

    /** How many tabs sit on a row: as many as fit, never below {@link #TABS_PER_ROW}. */
    private int tabsPerRow() {
        int count = tabCount();
        // How many TAB_MIN-wide tabs with 4-pixel gaps fit inside the 8-pixel margins.  At a panel
        // width of 300 this is (300 - 16 + 4) / 60 = 4.
        int width = (panel.width - 16 + 4) / (TAB_MIN + 4);
        // Never more than two rows.
        int twoRows = (count + 1) / 2;
        // Worked example with all twelve tabs: width 300 gives max(max(5, 6), min(12, 4)) = 6, so
        // two rows of six; width 800 gives (788 / 60) = 13, min(12, 13) = 12, one row.
        return Math.max(Math.max(TABS_PER_ROW, twoRows), Math.min(count, width));
    }

    private int tabCount() {
        // The chieftain tab is the only one that can be missing.
        return TABS - (tabExists(TAB_CHIEFTAIN) ? 0 : 1);
    }

    private int tabRows() {
        int perRow = tabsPerRow();
        // Ceiling division: twelve tabs at six per row give two rows, eleven at six also give two.
        return (tabCount() + perRow - 1) / perRow;
    }

    /** Rows of {@code rowHeight} that fit below {@code first}, under the tabs. */
    private int fits(int first, int rowHeight) {
        // Space left between the first row's offset and an 8-pixel bottom margin.  Example: height
        // 232, one tab row (contentTop 44), fits(12, 17) has 232 - 8 - 44 - 12 = 168, so 9 rows.
        int area = panel.height - 8 - contentTop() - first;
        // Clamped to one so a very short panel still shows a row and no list size goes to zero.
        return Math.max(1, area / rowHeight);
    }

    /** Rows a teams list shows.  The custom team line takes one on the teams tab. */
    private int teamVisible() {
        int visible = fits(12, TEAM_ROW);
        // On the teams tab the example above gives 9 - 1 = 8 rows.  The sheep tab also reaches
        // this method through gridRow and maxScroll, and there it keeps the full count.
        return tab == TAB_TEAMS ? Math.max(1, visible - 1) : visible;
    }

    /** Rows a players list shows, leaving the line for the scoreboard. */
    private int playerVisible() {
        // At height 232 with one tab row: (232 - 8 - 44 - 14) / 17 = 9, less one for the
        // scoreboard, so 8.
        return Math.max(1, fits(14, PLAYER_ROW) - 1);
    }

    /** Rows a team's members get, under the banner strip. */
    private int memberVisible() {
        // The first member row's offset plus one row is used as the start, which leaves the count
        // line above the members out of the space.
        return fits(MEMBER_TOP + PLAYER_ROW, PLAYER_ROW);
    }

    /** Tools are read, not clicked, so they pack tighter than anything else. */
    private int toolVisible() {
        return fits(56, TOOL_ROW);
    }

    private int bannerVisible() {
        // At height 232 with one tab row: (232 - 8 - 44 - 26) / 20 = 7 shelf rows.
        return fits(CONFIG_HEADER + 4, BANNER_ROW);
    }

    /** What a config column may show, below copy and paste. */
    private int configColumn() {
        // Same room as the shelf, since both sit under a header of CONFIG_HEADER.
        return fits(CONFIG_HEADER + 4, CONFIG_ROW);
    }

    private int personVisible() {
        return fits(PERSON_TOP, PLAYER_ROW);
    }

    @Override
    protected void init() {
        // The base class works out leftPos and topPos from imageWidth and imageHeight here, which
        // the slot groups and chest blits use.
        super.init();

        // Must run before any tab or list size is worked out, since tabsPerRow, contentTop and
        // fits all read the panel's size.
        panel.fill(this.width, this.height, BASE_WIDTH, BASE_HEIGHT);

        // The old buttons were removed with the other widgets; containerTick indexes this list by
        // shown row, so it must hold only this build's buttons.
        racingButtons.clear();
        // Layout slots 0 to 10 are always taken, and the chieftain tab takes slot 11 last so
        // hiding it leaves no gap in the rows.
        addTab(TAB_TEAMS, 0, "gui.berksheepmod.horn.tab.teams");
        addTab(TAB_PLAYERS, 1, "gui.berksheepmod.horn.tab.players");
        addTab(TAB_YOURS, 2, "gui.berksheepmod.horn.tab.yours");
        addTab(TAB_SHEEP, 3, "gui.berksheepmod.horn.tab.sheep");
        addTab(TAB_TOOLS, 4, "gui.berksheepmod.horn.tab.tools");
        addTab(TAB_CONFIG, 5, "gui.berksheepmod.horn.tab.config");
        addTab(TAB_PERMS, 6, "gui.berksheepmod.horn.tab.perms");
        addTab(TAB_ITEMS, 7, "gui.berksheepmod.horn.tab.items");
        addTab(TAB_PRIZES, 8, "gui.berksheepmod.horn.tab.prizes");
        addTab(TAB_BRACKET, 9, "gui.berksheepmod.horn.tab.bracket");
        addTab(TAB_BANNERS, 10, "gui.berksheepmod.horn.tab.banners");
        if (tabExists(TAB_CHIEFTAIN)) {
            addTab(TAB_CHIEFTAIN, 11, "gui.berksheepmod.horn.tab.chieftain");
        }

        // The boxes belong to whichever tab builds them below.
        this.nameBox = null;
        // Each box is rebuilt by its own tab below; clearing them means a lambda from an earlier
        // build reads null, not a removed box.
        searchBox = null;
        bracketBox = null;
        raceBox = null;
        victoryBox = null;
        bannerBox = null;
        customBox = null;
        // Clamped here because the data or the panel may have shrunk since the last build, for
        // example fewer players, which would otherwise leave the list scrolled past its end.
        this.scroll = Mth.clamp(scroll, 0, maxScroll());

        // Tools, Items and Prizes fall to the default and build nothing here: the tools tab only
        // draws text, and the two stock tabs show slots instead of widgets.
        switch (tab) {
            case TAB_CONFIG  -> initConfig();
            case TAB_TEAMS   -> initTeams();
            case TAB_SHEEP   -> initSheep();
            case TAB_PLAYERS -> initPlayers();
            case TAB_YOURS   -> initYourTeam();
            case TAB_PERMS   -> initPerms();
            case TAB_BRACKET -> initBracket();
            case TAB_BANNERS -> initBanners();
            case TAB_CHIEFTAIN -> initChieftain();
            default          -> {}
        }

        /*
         * The block has one inventory, shown one part at a time: its own stock
         * in Items, the pot in Prizes, and neither elsewhere.
         */
        DragonHornMenu.SlotGroup shown = switch (tab) {
            // The group is chosen after the widgets so each rebuild re-asserts which slots belong
            // on screen for the current tab.
            case TAB_ITEMS  -> DragonHornMenu.SlotGroup.STOCK;
            case TAB_PRIZES -> DragonHornMenu.SlotGroup.POT;
            default         -> DragonHornMenu.SlotGroup.NONE;
        };
        showSlots(shown);
    }

    /**
     * Asks the server to put {@code group}'s slots in front of the player.
     *
     * <p>This rides the menu's own button channel rather than a packet.  Nothing
     * is sent when the group is already shown, so rebuilding this screen may ask
     * as often as it likes.
     */
    private void showSlots(DragonHornMenu.SlotGroup group) {
        // Comparing against the group already shown is what makes repeated calls from every
        // rebuild send nothing.
        if (menu.shown() == group) return;
        // Without a player or game mode there is no connection to send the button click over.
        if (minecraft == null || minecraft.player == null || minecraft.gameMode == null) return;

        // Set it locally too, so the slots move this frame.
        menu.clickMenuButton(minecraft.player, group.ordinal());
        // Sends the container button click to the server, carrying the group's ordinal as the
        // button id, so the menu's clickMenuButton on both sides reads the same number back as a
        // SlotGroup.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, group.ordinal());
    }

    /** Picks up what arrived while this screen was open, rebuilding the tabs in place. */
    public void refreshed() {
        // The same clamp init applies, done first because new data may have shortened the list
        // under the current scroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        // Rebuilding keeps the current tab, scroll and typed text, since those are fields and not
        // widget state.
        rebuildWidgets();
    }

    private void addTab(int which, int slot, String label) {
        int perRow = tabsPerRow();
        // Fill the row, up to the point a button reads as a button.
        int lockedWidth = panel.width - 16 - (perRow - 1) * 4;
        // Continuing the example, 264 / 6 = 44 pixels a tab, under the TAB_MAX cap of 110.
        int width = Math.min(TAB_MAX, lockedWidth / perRow);
        // Slot 7 with six per row lands in column 1 of row 1.
        int col = slot % perRow;
        int row = slot / perRow;

        Button button = Button.builder(Component.translatable(label), pressed -> select(which))
                .bounds(panel.left(8) + col * (width + 4), panel.top(TAB_ROW_TOP + row * TAB_ROW),
                        width, 18)
                .build(MapButton::tab);
        // The open tab's own button is greyed out, which both marks it and stops a needless
        // rebuild.
        button.active = tab != which;
        addRenderableWidget(button);
    }

    /**
     * Switching tabs resets the scroll and the people search, and drops half-typed race, bracket,
     * victory and banner text; customText is left as it is.
     */
    private void select(int which) {
        tab = which;
        scroll = 0;
        // Also the filter matching uses, so the perms list is unfiltered after any switch.
        search = "";
        // A half-written value is not carried across to another tab's boxes.
        raceText = null;
        bracketText = null;
        victoryText = null;
        bannerText = null;
        rebuildWidgets();
    }

    /* === Scrolling === */

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Tabs without a scrolling list have a maximum of zero and pass the wheel on to the base
        // class.
        int max = maxScroll();
        if (max <= 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);

        // Moves one row per wheel notch whatever the notch size: scroll 3 with scrollY 2.0 gives
        // signum 1, so scroll 2.  Wheel up (positive) moves toward the top.
        int next = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, max);
        // A rebuild happens only when the row actually moves, so scrolling at either end costs
        // nothing.
        if (next != scroll) {
            scroll = next;
            rebuildWidgets();
        }
        // The wheel is consumed even at the ends, so nothing behind the screen scrolls.
        return true;
    }

    /**
     * Rows beyond what the tab can show, clamped at zero.  Grid tabs count rows per column, since
     * all columns move together.
     */
    private int maxScroll() {
        return switch (tab) {
            case TAB_CONFIG  -> Math.max(0, perColumn(rules().size()) - configColumn());
            // Sixteen colours in two columns give 8 rows a column; with 8 visible rows on the
            // teams tab there is nothing to scroll.
            case TAB_TEAMS   -> Math.max(0, perColumn(DyeColor.values().length) - teamVisible());
            // Seventeen sheep rows in two columns give 9 a column.
            case TAB_SHEEP   -> Math.max(0, perColumn(SHEEP_ROWS) - teamVisible());
            case TAB_PLAYERS -> Math.max(0, menu.players().size() - playerVisible());
            case TAB_YOURS    -> Math.max(0, menu.yourTeam().members().size() - memberVisible());
            case TAB_BANNERS -> Math.max(0, shelfRows().size() - bannerVisible());
            case TAB_TOOLS   -> Math.max(0, menu.tools().size() - toolVisible());
            // Counts only the people matching the current search, so typing can shorten the scroll
            // range.
            case TAB_PERMS    -> Math.max(0, matching().size() - personVisible());
            // Items, Prizes, Bracket and Chieftain have no scrolling list.
            default          -> 0;
        };
    }

    /** The columns a grid of controls runs in: as many as fit, and at least two. */
    private int gridColumns() {
        // Panel width 300 gives 284 / 150 = 1, raised to 2; width 616 gives 600 / 150 = 4.
        return Math.max(2, (panel.width - 16) / GRID_MIN_COLUMN);
    }

    private int gridWidth() {
        // At width 300 with two columns each column is 142 pixels.
        return (panel.width - 16) / gridColumns();
    }

    private int gridX(int column) {
        // A panel offset, not a screen position; init methods pass it through panel.left, label
        // methods use it as is since labels are drawn in panel space.
        return 8 + column * gridWidth();
    }

    /** Where a control sits in a column: {@code cap} from its right, but never before {@code floor}. */
    private int gridControl(int cap, int floor) {
        // With a 142-pixel column, gridControl(46, 96) gives max(96, 96) = 96 and gridControl(70,
        // 80) gives max(80, 72) = 80, so the floor holds labels clear of the control on narrow
        // panels.
        return Math.max(floor, gridWidth() - cap);
    }

    /** How many rows one column of a grid holds. */
    private int perColumn(int total) {
        int columns = gridColumns();
        // Items fill each column top to bottom before the next; 17 items in two columns give 9 a
        // column.
        return (total + columns - 1) / columns;
    }

    private int gridRow(int index, int total) {
        // Index 10 of 17 in two columns is row 10 % 9 = 1 of column 1; with scroll 1 it becomes
        // shown row 0.
        int row = index % perColumn(total) - scroll;
        // Rows scrolled away or past the panel are neither drawn nor clickable.
        int visible = tab == TAB_CONFIG ? configColumn() : teamVisible();
        // A result of -1 tells every caller, init and label alike, to skip the item.
        return row >= 0 && row < visible ? row : -1;
    }

    private int gridColumn(int index, int total) {
        // Paired with gridRow: index 10 with 9 a column is column 1.
        return index / perColumn(total);
    }

    /* === Teams === */

    private void initTeams() {
        DyeColor[] colours = DyeColor.values();
        // One toggle per dye colour, laid out by the same grid calls that drawColourRows uses for
        // the swatches and names.
        for (int i = 0; i < colours.length; i++) {
            int row = gridRow(i, colours.length);
            if (row < 0) continue;

            DyeColor colour = colours[i];
            int x = panel.left(gridX(gridColumn(i, colours.length)));
            // The 12-pixel offset matches drawColourRows, so the toggle sits on its colour's row.
            int y = panel.top(contentTop() + 12 + row * TEAM_ROW);

            // The label is read from the mask at build time and again after each press.
            Button toggle = Button.builder(
                        onOff(DragonHornBlockEntity.isTeam(menu.teamMask(), colour)),
                        pressed -> {
                            // Flips the colour's bit in the menu's local mask first, so the
                            // relabel and the packet both see the new value.
                            menu.setTeamMask(DragonHornBlockEntity.toggleTeam(menu.teamMask(), colour));
                            pressed.setMessage(onOff(DragonHornBlockEntity.isTeam(menu.teamMask(), colour)));
                            // Sends the whole block state, config, mask, sheep values and custom
                            // teams, not just the change.
                            send();
                        })
                    .bounds(x + gridControl(46, 96), y, 34, 15)
                    .build(MapButton::new);

            // Viewers without edit rights see the state but cannot press.
            toggle.active = mayEdit();
            addRenderableWidget(toggle);
        }

        // The custom team line is built on the teams tab only, at the panel's bottom.
        initCustomTeams();
    }

    /*
     * Custom teams: typed patterns, added and dropped on the line at the
     * bottom of the teams tab.
     */

    private void initCustomTeams() {
        // The box runs from the left margin to 6 pixels before the Add button; Add and Drop
        // together take 74 pixels at the form's right (34 + 4 + 36).
        int boxLeft = panel.left(8);
        int addLeft = panel.formRight() - 74;
        int row = panel.bottom(26);
        // Never narrower than 40, even if the panel leaves less room.
        int boxWidth = Math.max(40, addLeft - 6 - boxLeft);

        customBox = new EditBox(font, boxLeft, row, boxWidth, 16,
                Component.translatable("gui.berksheepmod.horn.custom_team"));
        customBox.setMaxLength(48);
        // Restores what was typed before the last rebuild, so adding a team does not wipe a second
        // pattern being typed.
        customBox.setValue(customText != null ? customText : "");
        // Keeps customText in step with every keystroke; select does not clear it.
        customBox.setResponder(text -> customText = text);
        customBox.setEditable(mayEdit());
        addRenderableWidget(customBox);

        Button add = Button.builder(Component.translatable("gui.berksheepmod.horn.custom_add"),
                        pressed -> addCustomTeam())
                .bounds(addLeft, row, 34, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.custom_add.tip")))
                .build(MapButton::new);
        add.active = mayEdit();
        addRenderableWidget(add);

        Button drop = Button.builder(Component.translatable("gui.berksheepmod.horn.custom_drop"),
                        pressed -> dropCustomTeam())
                .bounds(addLeft + 38, row, 36, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.custom_drop.tip")))
                .build(MapButton::new);
        // Dropping needs at least one custom team to remove.
        drop.active = mayEdit() && !menu.customTeams().isEmpty();
        addRenderableWidget(drop);
    }

    private void addCustomTeam() {
        // Nothing happens when the text does not parse, parses to an empty pattern, the list is
        // already at TeamPattern.MAX_CUSTOM, or an equal pattern is already there.
        TeamPattern pattern = TeamPattern.parse(customBox == null ? "" : customBox.getValue());
        if (pattern == null || pattern.isEmpty()) return;
        if (menu.customTeams().size() >= TeamPattern.MAX_CUSTOM) return;
        if (menu.customTeams().contains(pattern)) return;

        // A fresh list is handed to the menu, so the menu's list is replaced, not changed in
        // place.
        List<TeamPattern> next = new ArrayList<>(menu.customTeams());
        next.add(pattern);
        menu.setCustomTeams(next);
        // Sent before the rebuild so the server holds the new list, and the rebuild re-enables
        // Drop and redraws the names.
        send();
        rebuildWidgets();
    }

    private void dropCustomTeam() {
        List<TeamPattern> next = new ArrayList<>(menu.customTeams());
        if (next.isEmpty()) return;

        // The one named in the box, or else the last one made.
        TeamPattern cut = TeamPattern.parse(customBox == null ? "" : customBox.getValue());
        // With [A, B, C] and B typed in the box, the result is [A, C]; with a blank box or a
        // pattern not in the list, it is [A, B].
        if (cut != null && next.contains(cut)) next.remove(cut);
        else next.remove(next.size() - 1);

        menu.setCustomTeams(next);
        send();
        rebuildWidgets();
    }

    /* === Players === */

    private void initPlayers() {
        List<DragonHornMenu.RacerInfo> roster = menu.players();
        // Example: 12 players, scroll 5, 8 visible gives 7 rows.  If the roster shrank below
        // scroll the count goes negative and no rows are built.
        int rows = Math.min(roster.size() - scroll, playerVisible());

        // The roster can only be changed once the race has a name.
        boolean open = named();

        for (int i = 0; i < rows; i++) {
            // The lambdas capture this absolute roster index, not the row number on screen.
            int index = scroll + i;
            int y = panel.top(contentTop() + 14 + i * PLAYER_ROW);

            Button team = Button.builder(
                        roster.get(index).team().shortDisplay(),
                        pressed -> {
                            // Reads the racer again at press time, since the menu's roster may
                            // have changed since the button was built.
                            DragonHornMenu.RacerInfo racer = menu.players().get(index);
                            // Outcasts carry no team, so their team button does nothing.
                            if (racer.role() == Participation.OUTCAST) return;

                            // Moves the racer to the pattern after their current one in the ring
                            // built from the team mask, the configured team length and the custom
                            // teams.
                            TeamPattern next = TeamPattern.next(DragonHornBlockEntity.teamRing(
                                    menu.teamMask(), menu.config().teamLength(), menu.customTeams()),
                                    racer.team());
                            DragonHornMenu.RacerInfo changed = racer.with(racer.role(), next);
                            // The local roster is updated before sending so the next press steps
                            // on from the new team, not the old one.
                            menu.setPlayer(index, changed);
                            pressed.setMessage(changed.team().shortDisplay());
                            sendRacer(changed);
                        })
                    .bounds(panel.right(120), y, 112, 15)
                    .build(MapButton::new);

            Button racing = Button.builder(
                        racingLabel(roster.get(index)),
                        pressed -> {
                            DragonHornMenu.RacerInfo racer = menu.players().get(index);
                            // Roles step in their enum cycle.  A banned racer whose next role
                            // would be RACING is stepped once more, so they skip racing.
                            Participation next = racer.role().next();
                            if (next == Participation.RACING && racer.banned()) {
                                next = next.next();
                            }
                            // Becoming an outcast clears the team to NONE; any other role keeps
                            // the team.
                            DragonHornMenu.RacerInfo changed = racer.with(next,
                                    next == Participation.OUTCAST ? TeamPattern.NONE : racer.team());
                            menu.setPlayer(index, changed);
                            pressed.setMessage(racingLabel(changed));
                            // The team button is relabelled too, since the role change can have
                            // cleared the team.
                            team.setMessage(changed.team().shortDisplay());
                            sendRacer(changed);
                        })
                    .bounds(panel.right(180), y, 52, 15)
                    .build(MapButton::new);

            // Both buttons stay disabled until the race has a name, as named checks.
            racing.active = open;
            team.active = open;
            addRenderableWidget(racing);
            addRenderableWidget(team);
            // Stored by shown row, matching the roster index scroll + i that containerTick uses to
            // relabel it.
            racingButtons.add(racing);
        }
    }

    private Component racingLabel(DragonHornMenu.RacerInfo racer) {
        // The role text tinted in the racer's team colour, so it flashes along with the team.
        return teamColoured(racer.role().display(), racer.team());
    }

    /**
     * The text in one of the team's colours, taking a turn every two seconds,
     * or plain when the team has none.  A chat style carries one colour, so a
     * many-coloured team flicks between them instead.
     */
    private static Component teamColoured(Component text, TeamPattern team) {
        List<DyeColor> colours = team.colours();
        if (colours.isEmpty()) return text;

        // Each colour holds for 40 ticks, two seconds at the standard 20 ticks a second.  With
        // [RED, BLUE], ticks 0 to 39 show RED, 40 to 79 BLUE, 80 RED again.
        int cycle = (int) (worldTicks() / FLASH_TICKS % colours.size());
        DyeColor showing = colours.get(cycle);
        // Works on a copy, so the component passed in keeps its own style.
        return text.copy().withStyle(Style.EMPTY.withColor(showing.getTextColor()));
    }

    /** The level's clock, or zero off one. */
    private static long worldTicks() {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the clock reads zero, so a team shows its first colour.
        return mc.level == null ? 0L : mc.level.getGameTime();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape closes; everything else goes to the box being typed in, not
        // to the menu's shortcuts.
        EditBox focused = typing();
        // Key 256 is GLFW's escape, which still reaches the base class; with no box focused, every
        // key does.
        if (focused == null || key == 256) return super.keyPressed(key, scan, mods);

        // Reporting the key as handled whenever the box can take input stops keys such as the
        // inventory key from closing the screen while typing.
        return focused.keyPressed(key, scan, mods) || focused.canConsumeInput();
    }

    @Nullable
    private EditBox typing() {
        // The first focused edit box among this screen's widgets, or null when none has focus.
        for (GuiEventListener child : children()) {
            if (child instanceof EditBox box && box.isFocused()) return box;
        }
        return null;
    }

    @Override
    protected void containerTick() {
        super.containerTick();

        // Only the players tab keeps buttons that change label over time.
        if (tab != TAB_PLAYERS) return;
        List<DragonHornMenu.RacerInfo> roster = menu.players();
        // Bounded by both the buttons built and the current roster, since the roster may have
        // shrunk since the build.
        for (int i = 0; i < racingButtons.size() && scroll + i < roster.size(); i++) {
            // Relabelling each tick keeps the colour flash turning and shows role changes from the
            // server without a rebuild.
            racingButtons.get(i).setMessage(racingLabel(roster.get(scroll + i)));
        }
    }

    private void sendRacer(DragonHornMenu.RacerInfo racer) {
        // Carries just this racer's id, role and team for the block at the menu's position.
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetRacer(
                menu.pos(), racer.id(), racer.role(), racer.team()));
    }

    /* === Sheep === */

    private void initSheep() {
        DyeColor[] colours = DyeColor.values();
        // Sixteen colour rows and, at the last index, the vanilla sheep penalty row.
        for (int i = 0; i < SHEEP_ROWS; i++) {
            int row = gridRow(i, SHEEP_ROWS);
            if (row < 0) continue;

            int x = panel.left(gridX(gridColumn(i, SHEEP_ROWS)));
            int y = panel.top(contentTop() + 12 + row * TEAM_ROW);

            NumberField field;
            if (i < colours.length) {
                DyeColor colour = colours[i];
                // The field's callback replaces the colour's worth in a new SheepValues, stores it
                // in the menu, then sends the whole state.
                field = new NumberField(font, x + gridControl(46, 96), y, 40, 15,
                        Component.translatable("color.minecraft." + colour.getName()),
                        SheepValues.WORTH, menu.sheepValues().of(colour), false,
                        value -> {
                            menu.setSheepValues(menu.sheepValues().with(colour, value));
                            send();
                        });
            } else {
                // The last row is the penalty for a vanilla sheep.
                field = new NumberField(font, x + gridControl(46, 96), y, 40, 15,
                        Component.translatable("gui.berksheepmod.horn.vanilla_sheep"),
                        SheepValues.WORTH, menu.sheepValues().vanillaPenalty(), false,
                        value -> {
                            menu.setSheepValues(menu.sheepValues().withVanillaPenalty(value));
                            send();
                        });
            }
            // Viewers without edit rights can read but not type.
            field.setEditable(mayEdit());
            addRenderableWidget(field);
        }
    }

    /**
     * Colour count plus one for the vanilla row; static, so it is ready before any instance method
     * reads it.
     */
    private static final int SHEEP_ROWS = DyeColor.values().length + 1;

    /* === Your team === */

    private void initYourTeam() {
        DragonHornMenu.TeamView team = menu.yourTeam();
        // Leader controls need both a team to exist and this player to lead it.
        boolean lead = team.exists() && team.youLead();

        // Boxes start 60 pixels in, after the labels labelYourTeam draws at 8; Set buttons are 58
        // wide at the form's right edge.
        int fieldLeft = panel.left(60);
        int setLeft = panel.formRight() - 58;

        if (lead) {
            // The name box has no responder, so each rebuild refills it from the team's current
            // name.
            nameBox = new EditBox(font, fieldLeft, panel.top(contentTop() + 10),
                    setLeft - 6 - fieldLeft, 16,
                    Component.translatable("gui.berksheepmod.horn.team_name"));
            nameBox.setMaxLength(24);
            nameBox.setValue(team.name());
            addRenderableWidget(nameBox);
            // Renames through a TeamOrder aimed at this player's own id; unlike other team orders
            // it leaves the screen open.
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.set"),
                            pressed -> RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.TeamOrder(menu.pos(),
                                    RaceNetwork.TeamOrder.Action.RENAME, minecraftId(),
                                    nameBox == null ? "" : nameBox.getValue())))
                    .bounds(setLeft, panel.top(contentTop() + 10), 58, 16).build(MapButton::new));

            victoryBox = new EditBox(font, fieldLeft, panel.top(contentTop() + 30),
                    setLeft - 6 - fieldLeft, 16,
                    Component.translatable("gui.berksheepmod.horn.victory"));
            victoryBox.setMaxLength(24);
            // Typed text wins over the stored victory, so an unsent edit survives a rebuild.
            victoryBox.setValue(victoryText != null ? victoryText : team.victory());
            victoryBox.setResponder(text -> victoryText = text);
            addRenderableWidget(victoryBox);
            // The string form of order sends a HornOrder and keeps the screen open, unlike the
            // UUID form used for promote and remove.
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.set"),
                            pressed -> order(RaceNetwork.HornOrder.Action.VICTORY,
                                    victoryBox == null ? "" : victoryBox.getValue()))
                    .bounds(setLeft, panel.top(contentTop() + 30), 58, 16).build(MapButton::new));
        }

        // Five 33-pixel buttons at 35-pixel steps start here, and the banner box stops 6 pixels
        // before them.
        int bannerLeft = panel.formRight() - BANNER_GROUP;
        bannerBox = new EditBox(font, fieldLeft, panel.top(contentTop() + 50),
                bannerLeft - 6 - fieldLeft, 16,
                Component.translatable("gui.berksheepmod.horn.banner"));
        bannerBox.setMaxLength(24);
        // Starts empty unless text was typed and kept; select clears it on a tab switch.
        bannerBox.setValue(bannerText != null ? bannerText : "");
        bannerBox.setResponder(text -> bannerText = text);
        addRenderableWidget(bannerBox);

        // Saving, stamping and flying are the leader's; loading and reading are anyone's.

        Button save = Button.builder(Component.translatable("gui.berksheepmod.horn.banner_save"),
                        pressed -> order(RaceNetwork.HornOrder.Action.SAVE_BANNER,
                                bannerBox == null ? "" : bannerBox.getValue()))
                .bounds(bannerLeft, panel.top(contentTop() + 50), 33, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.banner_save.tip")))
                .build(MapButton::new);
        // Saving is the leader's; non-leaders see the button greyed.
        save.active = lead;
        addRenderableWidget(save);

        // Loading is open to all and goes through loadTeam, which closes the screen after sending.
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.banner_load"),
                        pressed -> loadTeam(RaceNetwork.HornOrder.Action.LOAD_BANNER))
                .bounds(bannerLeft + 35, panel.top(contentTop() + 50), 33, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.banner_load.tip")))
                .build(MapButton::new));

        Button stamp = Button.builder(Component.translatable("gui.berksheepmod.horn.banner_stamp"),
                        pressed -> order(RaceNetwork.HornOrder.Action.STAMP_BANNER,
                                bannerBox == null ? "" : bannerBox.getValue()))
                .bounds(bannerLeft + 70, panel.top(contentTop() + 50), 33, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.banner_stamp.tip")))
                .build(MapButton::new);
        // Stamping needs the leader and something in hand that BannerStamp accepts as cloth.
        stamp.active = lead && BannerStamp.isCloth(cloth());
        addRenderableWidget(stamp);

        Button read = Button.builder(Component.translatable("gui.berksheepmod.horn.banner_read"),
                        pressed -> loadTeam(RaceNetwork.HornOrder.Action.READ_BANNER))
                .bounds(bannerLeft + 105, panel.top(contentTop() + 50), 33, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.banner_read.tip")))
                .build(MapButton::new);
        // Reading is allowed to anyone, but only when the cloth in hand carries a banner.
        read.active = BannerStamp.read(cloth()) != null;
        addRenderableWidget(read);

        Button fly = Button.builder(Component.translatable("gui.berksheepmod.horn.banner_fly"),
                        pressed -> order(RaceNetwork.HornOrder.Action.FLY_BANNER, ""))
                .bounds(bannerLeft + 140, panel.top(contentTop() + 50), 33, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.banner_fly.tip")))
                .build(MapButton::new);
        // Same test as stamping: leader, and cloth in hand.
        fly.active = lead && BannerStamp.isCloth(cloth());
        addRenderableWidget(fly);

        // Non-leaders stop here, so only a leader gets the member buttons.
        if (!lead) return;

        List<DragonHornMenu.Member> members = team.members();
        // Same bounds as the member labels in labelYourTeam, so each pair of buttons sits on its
        // member's row.
        for (int i = 0; i < Math.min(members.size() - scroll, memberVisible()); i++) {
            DragonHornMenu.Member member = members.get(scroll + i);
            // The leader's own row gets no buttons, though the row position still advances, so the
            // gap stays in line with the names.
            if (member.leader()) continue;

            int y = panel.top(contentTop() + MEMBER_TOP + i * PLAYER_ROW);
            // Promote and remove use the TeamOrder form of order, which closes the screen after
            // sending.
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.promote"),
                            pressed -> order(RaceNetwork.TeamOrder.Action.PROMOTE, member.id()))
                    .bounds(panel.right(150), y, 62, 15).build(MapButton::new));
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.remove"),
                            pressed -> order(RaceNetwork.TeamOrder.Action.REMOVE, member.id()))
                    .bounds(panel.right(82), y, 62, 15).build(MapButton::new));
        }
    }

    /** The cloth in hand, and which team's banner it carries, if any. */
    private void clothLine(GuiGraphics graphics) {
        ItemStack cloth = cloth();
        // Null when the held item carries no team banner.
        TeamBanners.Banner named = BannerStamp.read(cloth);

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.cloth"),
                8, contentTop() + 70, TEXT, false);

        // A carried banner names its team; otherwise an empty hand and a blank cloth get different
        // texts.
        Component says = named != null
                ? Component.translatable("gui.berksheepmod.horn.cloth_team", named.name())
                : cloth.isEmpty()
                        ? Component.translatable("gui.berksheepmod.horn.cloth_none")
                        : Component.translatable("gui.berksheepmod.horn.cloth_blank");
        graphics.drawString(font, says, 60, contentTop() + 70,
                named != null ? GOOD : DIM, false);
    }

    /** The team's flag, remade only when its design changes. */
    private ItemStack yourFlag(DragonHornMenu.TeamView team) {
        // Built again only when the team's design stops being equal to the last one, so the
        // per-frame draw does not make a new stack each frame.
        if (flownCloth == null || !team.design().equals(flownDesign)) {
            flownDesign = team.design();
            flownCloth = team.design().asItem();
        }
        return flownCloth;
    }

    /** The design {@link #yourFlag} last built, and the stack built from it. */
    @Nullable
    private BannerDesign flownDesign;

    /**
     * Paired with flownDesign; both are null until the your-team tab first draws a flag.
     */
    @Nullable
    private ItemStack flownCloth;

    private static ItemStack cloth() {
        Minecraft mc = Minecraft.getInstance();
        // Empty when no player is loaded; otherwise whatever BannerStamp picks from the player's
        // hands.
        return mc.player == null ? ItemStack.EMPTY : BannerStamp.inHand(mc.player);
    }

    /** Sends a banner order for the team, then closes the screen. */
    private void loadTeam(RaceNetwork.HornOrder.Action action) {
        // The order has no target player, only the banner box text as its name.
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HornOrder(menu.pos(), action,
                RaceNetwork.HornOrder.UNKNOWN, bannerBox == null ? "" : bannerBox.getValue()));
        onClose();
    }

    /**
     * The local player's UUID, used as the target of a team rename.
     */
    private UUID minecraftId() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? new UUID(0, 0) : mc.player.getUUID();
    }

    private void order(RaceNetwork.TeamOrder.Action action, UUID target) {
        // Team orders carry no name text, only the action and the target player.
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.TeamOrder(menu.pos(), action, target, ""));
        onClose();
    }

    /** Whether this player may change the block's settings. */
    private boolean mayEdit() {
        // Every edit control on the teams, sheep and config tabs, and the chieftain tab's
        // existence, hang on this one permission.
        return menu.perms().youMayEdit();
    }

    /* === Banners === */

    /**
     * One shelf row: a banner, or someone asking to join it.  The requests come
     * first, so the people who are owed an answer are at the top.
     */
    private record ShelfRow(DragonHornMenu.BannerView banner, @Nullable TeamBanners.Applicant asking) {
        /**
         * A row with an applicant is a join request; a row without is the banner itself.
         */
        boolean isAsk() { return asking != null; }
    }

    private List<ShelfRow> shelfRows() {
        List<ShelfRow> rows = new ArrayList<>();
        for (DragonHornMenu.BannerView banner : menu.banners()) {
            // Requests first: banners A (waiting X and Y) and B (none) give A/X, A/Y, then A, B.
            banner.waiting().forEach(who -> rows.add(new ShelfRow(banner, who)));
        }
        menu.banners().forEach(banner -> rows.add(new ShelfRow(banner, null)));
        return rows;
    }

    /** The flag each shown row draws, built once per rebuild. */
    private final List<ItemStack> shelfCloth = new ArrayList<>();

    /**
     * First shelf row's offset below contentTop, the width of a shelf button, and the room held at
     * the right for two of them (48 + 4 + 48).
     */
    private static final int BANNER_TOP = 26;
    private static final int SHELF_BUTTON = 48;
    private static final int SHELF_GROUP = 100;

    private void initBanners() {
        // Cleared so its indexes match this build's rows and no flag from an earlier scroll
        // lingers.
        shelfCloth.clear();
        List<ShelfRow> rows = shelfRows();
        int shown = Math.min(rows.size() - scroll, bannerVisible());

        for (int i = 0; i < shown; i++) {
            ShelfRow row = rows.get(scroll + i);
            DragonHornMenu.BannerView banner = row.banner();
            // The flag stack is made here, once per build, instead of every frame.
            shelfCloth.add(banner.design().asItem());
            int y = panel.top(contentTop() + BANNER_TOP + i * BANNER_ROW + 1);
            // Left edge of the two-button group, held back from the panel's right margin.
            int right = panel.right(8) - SHELF_GROUP;

            if (row.isAsk()) {
                // Accept and reject carry the banner's name and the applicant's id, and leave the
                // screen open.
                UUID who = row.asking().id();
                addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.banner_accept"),
                                pressed -> order(RaceNetwork.HornOrder.Action.ACCEPT_MEMBER, banner.name(), who))
                        .bounds(right, y, SHELF_BUTTON, 16).build(MapButton::new));
                addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.banner_refuse"),
                                pressed -> order(RaceNetwork.HornOrder.Action.REJECT_MEMBER, banner.name(), who))
                        .bounds(right + SHELF_BUTTON + 4, y, SHELF_BUTTON, 16).build(MapButton::new));
            } else if (banner.youLead()) {
                // The label and the action both read banner.open() from the snapshot taken at
                // build time; the next refresh shows the new state.
                addRenderableWidget(Button.builder(Component.translatable(banner.open()
                                        ? "gui.berksheepmod.horn.banner_shut"
                                        : "gui.berksheepmod.horn.banner_open"),
                                pressed -> order(banner.open()
                                        ? RaceNetwork.HornOrder.Action.SHUT_TEAM
                                        : RaceNetwork.HornOrder.Action.OPEN_TEAM, banner.name()))
                        .bounds(right, y, SHELF_BUTTON, 16)
                        .tooltip(Tooltip.create(Component.translatable(banner.open()
                                ? "gui.berksheepmod.horn.banner_shut.tip"
                                : "gui.berksheepmod.horn.banner_open.tip")))
                        .build(MapButton::new));

                Button capture = Button.builder(Component.translatable("gui.berksheepmod.horn.banner_capture"),
                                pressed -> order(RaceNetwork.HornOrder.Action.CAPTURE_BANNER, banner.name()))
                        .bounds(right + SHELF_BUTTON + 4, y, SHELF_BUTTON, 16)
                        .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.banner_capture.tip")))
                        .build(MapButton::new);
                // Capturing needs cloth in hand.
                capture.active = BannerStamp.isCloth(cloth());
                addRenderableWidget(capture);
            } else if (!banner.youAreOn()) {
                if (banner.youAsked()) {
                    addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.banner_withdraw"),
                                    pressed -> order(RaceNetwork.HornOrder.Action.LEAVE_QUEUE, banner.name()))
                            .bounds(right + SHELF_BUTTON + 4, y, SHELF_BUTTON, 16).build(MapButton::new));
                } else {
                    addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.banner_apply"),
                                    pressed -> order(RaceNetwork.HornOrder.Action.JOIN_BANNER, banner.name()))
                            .bounds(right + SHELF_BUTTON + 4, y, SHELF_BUTTON, 16)
                            .tooltip(Tooltip.create(Component.translatable(banner.open()
                                    ? "gui.berksheepmod.horn.banner_apply.open"
                                    : "gui.berksheepmod.horn.banner_apply.shut")))
                            .build(MapButton::new));
                }
            }
        }
    }

    /** The shelf: each team's flag and standing, and who is asking to join. */
    private void labelBanners(GuiGraphics graphics) {
        List<ShelfRow> rows = shelfRows();

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.shelf"),
                8, contentTop() + 4, TEXT, false);

        // Clamped at zero in case the list shrank below the scroll.  Example: 10 rows, scroll 4, 7
        // visible gives 6 shown.
        int shownRows = Math.min(Math.max(0, rows.size() - scroll), bannerVisible());
        // The count appears only when the list is longer than the view.  In the example above it
        // shows 10 of 10: the last shown row's position, then the total.
        if (rows.size() > shownRows) {
            Component count = Component.translatable("gui.berksheepmod.horn.shelf_count",
                    scroll + shownRows, rows.size());
            graphics.drawString(font, count,
                    panel.width - 8 - font.width(count), contentTop() + 4, DIM, false);
        }

        // The hint line is skipped when there is nothing to act on.
        if (rows.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_banners"),
                    8, contentTop() + BANNER_TOP + 4, DIM, false);
            return;
        }

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.shelf_hint"),
                8, contentTop() + 14, DIM, false);

        for (int i = 0; i < shownRows; i++) {
            ShelfRow row = rows.get(scroll + i);
            DragonHornMenu.BannerView banner = row.banner();
            int y = contentTop() + BANNER_TOP + i * BANNER_ROW;

            // Guarded because shelfCloth was built at the last rebuild, and the rows read now may
            // outnumber it if data arrived in between.
            if (i < shelfCloth.size()) graphics.renderItem(shelfCloth.get(i), 8, y);

            if (row.isAsk()) {
                // Requests stand out in the warning colour, so a leader finds them.
                graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.banner_asking",
                        row.asking().name()), 28, y + 1, WARN, false);
                graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.banner_asking_for",
                        banner.name()), 28, y + 10, DIM, false);
            } else {
                graphics.drawString(font, Component.literal(banner.name()), 28, y + 1, TEXT, false);
                graphics.drawString(font, summaryOf(banner), 28, y + 10, DIM, false);
            }
        }
    }

    private Component summaryOf(DragonHornMenu.BannerView banner) {
        // Standing precedence: on the team, then already asked, then whether the team is open.
        Component standing = banner.youAreOn()
                ? Component.translatable("gui.berksheepmod.horn.banner_yours")
                : banner.youAsked()
                        ? Component.translatable("gui.berksheepmod.horn.banner_waiting")
                        : Component.translatable(banner.open()
                                ? "gui.berksheepmod.horn.banner_is_open"
                                : "gui.berksheepmod.horn.banner_is_shut");

        // Member count, standing and the team's display name go into one translated line.
        return Component.translatable("gui.berksheepmod.horn.banner_line",
                banner.members(), standing, banner.team().display());
    }

    /* === Config === */

    private List<Rule> rules() {
        // Built afresh on each call.  The list order sets each rule's grid slot, and initConfig
        // and labelConfig both call this, so controls and labels line up.
        List<Rule> rules = new ArrayList<>();
        // A cycled rule steps the value through apply, which stores and sends; its label supplier
        // reads menu.config at call time, so it shows the new value.
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.mode",
                () -> menu.config().mode().display(),
                () -> apply(c -> c.withMode(c.mode().next()))));
        // A typed rule carries its RaceConfig bounds for the number field, a reader for the
        // current value and a setter that goes through apply.
        rules.add(Rule.typed("gui.berksheepmod.horn.config.laps", RaceConfig.LAPS,
                () -> menu.config().laps(), value -> apply(c -> c.withLaps(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.deathrun_end",
                () -> menu.config().deathrunEnd().display(),
                () -> apply(c -> c.withDeathrunEnd(c.deathrunEnd().next()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.pass_range", RaceConfig.PASS,
                () -> menu.config().passRange(), value -> apply(c -> c.withPassRange(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.baton_return", RaceConfig.BATON_RETURN,
                () -> menu.config().batonReturn(), value -> apply(c -> c.withBatonReturn(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.points", RaceConfig.POINTS,
                () -> menu.config().pointsPerSheep(), value -> apply(c -> c.withPointsPerSheep(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.random_values",
                () -> onOff(menu.config().randomSheepValues()),
                () -> apply(c -> c.withRandomSheepValues(!c.randomSheepValues()))));
        // The lowest and highest random sheep values are separate rules sharing SHEEP_WORTH
        // bounds; nothing here keeps the minimum below the maximum.
        rules.add(Rule.typed("gui.berksheepmod.horn.config.random_value_min", RaceConfig.SHEEP_WORTH,
                () -> menu.config().randomValueMin(),
                value -> apply(c -> c.withRandomValueMin(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.random_value_max", RaceConfig.SHEEP_WORTH,
                () -> menu.config().randomValueMax(),
                value -> apply(c -> c.withRandomValueMax(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.target_sheep_score",
                () -> onOff(menu.config().targetSheepScore()),
                () -> apply(c -> c.withTargetSheepScore(!c.targetSheepScore()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.target_points", RaceConfig.TARGET_POINTS,
                () -> menu.config().targetPoints(), value -> apply(c -> c.withTargetPoints(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.gate_points", RaceConfig.GATE_POINTS,
                () -> menu.config().gatePoints(), value -> apply(c -> c.withGatePoints(value))));
        // The gate place points reuse the GATE_POINTS bounds, and its step shares STEP with the
        // points step below.
        rules.add(Rule.typed("gui.berksheepmod.horn.config.gate_place", RaceConfig.GATE_POINTS,
                () -> menu.config().gatePlacePoints(), value -> apply(c -> c.withGatePlacePoints(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.gate_place_step", RaceConfig.STEP,
                () -> menu.config().gatePlaceStep(), value -> apply(c -> c.withGatePlaceStep(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.gate_team", RaceConfig.GATE_POINTS,
                () -> menu.config().gateTeamPoints(), value -> apply(c -> c.withGateTeamPoints(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.random_aim",
                () -> onOff(menu.config().randomLauncherAim()),
                () -> apply(c -> c.withRandomLauncherAim(!c.randomLauncherAim()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.random_fire",
                () -> onOff(menu.config().randomLauncherChoice()),
                () -> apply(c -> c.withRandomLauncherChoice(!c.randomLauncherChoice()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.aim_at_racers",
                () -> onOff(menu.config().aimAtRacers()),
                () -> apply(c -> c.withAimAtRacers(!c.aimAtRacers()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.proximity", RaceConfig.PROXIMITY,
                () -> menu.config().launcherProximity(), value -> apply(c -> c.withLauncherProximity(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.launcher_ammo",
                () -> onOff(menu.config().launcherAmmo()),
                () -> apply(c -> c.withLauncherAmmo(!c.launcherAmmo()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.trap_munitions",
                () -> onOff(menu.config().trapMunitions()),
                () -> apply(c -> c.withTrapMunitions(!c.trapMunitions()))));
        // The six launcher ammo weights share WEIGHT bounds.
        rules.add(Rule.typed("gui.berksheepmod.horn.config.weight_sheep", RaceConfig.WEIGHT,
                () -> menu.config().sheepWeight(), v -> apply(c -> c.withSheepWeight(v))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.weight_potion", RaceConfig.WEIGHT,
                () -> menu.config().potionWeight(), v -> apply(c -> c.withPotionWeight(v))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.weight_explosive", RaceConfig.WEIGHT,
                () -> menu.config().explosiveWeight(), v -> apply(c -> c.withExplosiveWeight(v))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.weight_fire", RaceConfig.WEIGHT,
                () -> menu.config().fireChargeWeight(), v -> apply(c -> c.withFireChargeWeight(v))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.weight_boulder", RaceConfig.WEIGHT,
                () -> menu.config().boulderWeight(), v -> apply(c -> c.withBoulderWeight(v))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.weight_flame", RaceConfig.WEIGHT,
                () -> menu.config().flameBallWeight(), v -> apply(c -> c.withFlameBallWeight(v))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.contact_fuse",
                () -> onOff(menu.config().contactFuse()),
                () -> apply(c -> c.withContactFuse(!c.contactFuse()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.destruction",
                () -> onOff(menu.config().munitionDestruction()),
                () -> apply(c -> c.withMunitionDestruction(!c.munitionDestruction()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.reload_lap",
                () -> onOff(menu.config().reloadOnLap()),
                () -> apply(c -> c.withReloadOnLap(!c.reloadOnLap()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.reload_range", RaceConfig.RELOAD_RANGE,
                () -> menu.config().reloadRange(), value -> apply(c -> c.withReloadRange(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.reload_cooldown", RaceConfig.COOLDOWN,
                () -> menu.config().reloadCooldown(), value -> apply(c -> c.withReloadCooldown(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.black_final_lap",
                () -> onOff(menu.config().blackSheepFinalLap()),
                () -> apply(c -> c.withBlackSheepFinalLap(!c.blackSheepFinalLap()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.position_points",
                () -> onOff(menu.config().positionPoints()),
                () -> apply(c -> c.withPositionPoints(!c.positionPoints()))));
        // Team length also feeds the team ring that the players tab cycles through.
        rules.add(Rule.typed("gui.berksheepmod.horn.config.team_length", RaceConfig.TEAM_LENGTH,
                () -> menu.config().teamLength(), value -> apply(c -> c.withTeamLength(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.start",
                () -> menu.config().start().display(),
                () -> apply(c -> c.withStart(c.start().next()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.delay", RaceConfig.DELAY,
                () -> menu.config().startDelay(), value -> apply(c -> c.withStartDelay(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.length", RaceConfig.SECONDS,
                () -> menu.config().raceSeconds(), value -> apply(c -> c.withRaceSeconds(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.hardcore_watchers",
                () -> onOff(menu.config().hardcoreWatchers()),
                () -> apply(c -> c.withHardcoreWatchers(!c.hardcoreWatchers()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.checkpoint_loss", RaceConfig.CHECKPOINT_LOSS,
                () -> menu.config().checkpointLoss(), value -> apply(c -> c.withCheckpointLoss(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.keep_dropped",
                () -> onOff(menu.config().keepDroppedPoints()),
                () -> apply(c -> c.withKeepDroppedPoints(!c.keepDroppedPoints()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.captures", RaceConfig.CAPTURES,
                () -> menu.config().capturesToWin(), value -> apply(c -> c.withCapturesToWin(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.solo_flags",
                () -> onOff(menu.config().soloFlags()),
                () -> apply(c -> c.withSoloFlags(!c.soloFlags()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.solo_bases",
                () -> onOff(menu.config().soloBases()),
                () -> apply(c -> c.withSoloBases(!c.soloBases()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.flag_immunity", RaceConfig.FLAG_IMMUNITY,
                () -> menu.config().flagImmunity(), value -> apply(c -> c.withFlagImmunity(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.lead_bonus", RaceConfig.FLAG_BONUS,
                () -> menu.config().leadFlagBonus(), value -> apply(c -> c.withLeadFlagBonus(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.runner_up_bonus", RaceConfig.FLAG_BONUS,
                () -> menu.config().runnerUpFlagBonus(), value -> apply(c -> c.withRunnerUpFlagBonus(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.flag_home_on_death",
                () -> onOff(menu.config().flagHomeOnDeath()),
                () -> apply(c -> c.withFlagHomeOnDeath(!c.flagHomeOnDeath()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.friendly_fire",
                () -> onOff(menu.config().friendlyFire()),
                () -> apply(c -> c.withFriendlyFire(!c.friendlyFire()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.points_step", RaceConfig.STEP,
                () -> menu.config().pointsStep(), value -> apply(c -> c.withPointsStep(value))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.negative_points",
                () -> onOff(menu.config().negativePoints()),
                () -> apply(c -> c.withNegativePoints(!c.negativePoints()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.mounts",
                () -> onOff(menu.config().mountsShareRules()),
                () -> apply(c -> c.withMountsShareRules(!c.mountsShareRules()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.pull",
                () -> onOff(menu.config().launchersPull()),
                () -> apply(c -> c.withLaunchersPull(!c.launchersPull()))));
        rules.add(Rule.cycled("gui.berksheepmod.horn.config.return_sheep",
                () -> onOff(menu.config().sheepReturn()),
                () -> apply(c -> c.withSheepReturn(!c.sheepReturn()))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.tension", RaceConfig.TENSION,
                () -> menu.config().minTension(), value -> apply(c -> c.withMinTension(value))));
        rules.add(Rule.typed("gui.berksheepmod.horn.config.places", RaceConfig.PLACES,
                () -> menu.config().placesShown(), value -> apply(c -> c.withPlacesShown(value))));
        // The tab's scroll range and grid shape follow the size of this list, so adding a rule can
        // add a row to a column.
        return rules;
    }

    /*
     * Copy and paste of the rules, the teams and the sheep values, through the
     * client's race clipboard.
     */

    private void initCopyPaste() {
        addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.copy"),
                pressed -> {
                    // Copies the config, the team mask and the sheep values; custom teams are not
                    // part of the copy.
                    RaceClipboard.copy(menu.config(), menu.teamMask(), menu.sheepValues());
                    // Rebuilt so the paste button can become active now the clipboard holds
                    // something.
                    rebuildWidgets();
                }).bounds(panel.left(8), panel.top(contentTop() + 2), 66, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.copy.tip")))
                .build(MapButton::new));

        Button paste = Button.builder(Component.translatable("gui.berksheepmod.horn.paste"),
                pressed -> {
                    RaceConfig copied = RaceClipboard.config();
                    // A paste needs both a config and sheep values on the clipboard.
                    if (copied == null || RaceClipboard.sheep() == null) return;

                    // Config and sheep values go through sanitised before use; the team mask is
                    // taken as copied.
                    menu.setConfig(copied.sanitised());
                    menu.setTeamMask(RaceClipboard.teamMask());
                    menu.setSheepValues(RaceClipboard.sheep().sanitised());
                    // One send carries all three pasted parts to the server.
                    send();
                    rebuildWidgets();
                }).bounds(panel.left(78), panel.top(contentTop() + 2), 66, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.paste.tip")))
                .build(MapButton::new);
        // Needs edit rights and anything held on the clipboard.
        paste.active = mayEdit() && RaceClipboard.holdsAnything();
        addRenderableWidget(paste);
    }

    private void initConfig() {
        // Copy and paste sit in the CONFIG_HEADER strip above the grid.
        initCopyPaste();

        List<Rule> rules = rules();
        for (int i = 0; i < rules.size(); i++) {
            int row = gridRow(i, rules.size());
            if (row < 0) continue;

            Rule rule = rules.get(i);
            // Column start plus the control offset; at a 142-pixel column the control starts 80
            // in.
            int x = panel.left(gridX(gridColumn(i, rules.size())) + gridControl(70, 80));
            int y = panel.top(contentTop() + CONFIG_HEADER + 4 + row * CONFIG_ROW);

            // Each rule's tooltip key is its label key plus ".tip".
            Tooltip tip = Tooltip.create(Component.translatable(rule.key() + ".tip"));
            // A rule holds a number or a cycle; the number is checked first and the other case is
            // taken as a cycle.
            if (rule.number() != null) {
                Rule.Number number = rule.number();
                // Starts from the current value, read once at build time; the setter stores and
                // sends.
                NumberField field = new NumberField(font, x, y, 62, 18,
                        Component.translatable(rule.key()), number.bounds(), number.now().getAsInt(),
                        false, number.set());
                field.setEditable(mayEdit());
                field.setTooltip(tip);
                addRenderableWidget(field);
            } else {
                Rule.Cycle cycle = rule.cycle();
                // Runs the rule's step through apply, then reads the label again so the button
                // shows the new setting at once.
                Button stepper = Button.builder(cycle.label().get(), pressed -> {
                            cycle.click().run();
                            pressed.setMessage(cycle.label().get());
                        })
                        .bounds(x, y, 62, 18)
                        .tooltip(tip)
                        .build(MapButton::new);
                stepper.active = mayEdit();
                addRenderableWidget(stepper);
            }
        }
    }

    /*
     * The chieftain's tab: the sky over the course and the ghost recorder.
     */

    /** Whether a tab is shown.  The chieftain's only to those who may edit. */
    private boolean tabExists(int which) {
        // Every tab but the chieftain's exists for everyone.
        return which != TAB_CHIEFTAIN || mayEdit();
    }

    /**
     * The weather and the time of day, each a button that cycles and shows the
     * new setting, and the buttons of the ghost recorder.
     */
    private void initChieftain() {
        // The button column starts 90 pixels from the panel's right, but never before 150; at
        // width 300 it is 210.
        int left = panel.left(8);
        // The labels for these rows are drawn by labelChieftain at matching offsets.
        int right = panel.left(Math.max(150, panel.width - 90));
        int y = contentTop();

        // Each press steps the weather through apply and relabels from the stored config.
        addRenderableWidget(Button.builder(menu.config().weather().display(),
                        pressed -> {
                            apply(c -> c.withWeather(c.weather().next()));
                            pressed.setMessage(menu.config().weather().display());
                        })
                .bounds(right, panel.top(y + 26), 80, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.chieftain.weather.tip")))
                .build(MapButton::new));

        addRenderableWidget(Button.builder(menu.config().time().display(),
                        pressed -> {
                            apply(c -> c.withTime(c.time().next()));
                            pressed.setMessage(menu.config().time().display());
                        })
                .bounds(right, panel.top(y + 48), 80, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.chieftain.time.tip")))
                .build(MapButton::new));

        // The ghost buttons show the recorder's state.

        Ghosts.Info ghosts = menu.ghosts();

        // Shows whether recording is armed; its tooltip warns when a stored recording would be
        // replaced.  Ghost orders leave the screen open and the buttons show the state from the
        // last build.
        addRenderableWidget(Button.builder(onOff(ghosts.armed()),
                        pressed -> order(RaceNetwork.HornOrder.Action.RECORD, ""))
                .bounds(right, panel.top(y + 96), 80, 18)
                .tooltip(Tooltip.create(Component.translatable(ghosts.stored()
                        ? "gui.berksheepmod.horn.chieftain.record.replace"
                        : "gui.berksheepmod.horn.chieftain.record.tip")))
                .build(MapButton::new));

        Button play = Button.builder(onOff(ghosts.playing()),
                        pressed -> order(RaceNetwork.HornOrder.Action.PLAY_GHOSTS, ""))
                .bounds(right, panel.top(y + 118), 80, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.chieftain.play.tip")))
                .build(MapButton::new);
        // Active with a stored recording to play, or while playing so it can be stopped.
        play.active = ghosts.stored() || ghosts.playing();
        addRenderableWidget(play);

        Button clear = Button.builder(Component.translatable("gui.berksheepmod.horn.chieftain.clear"),
                        pressed -> order(RaceNetwork.HornOrder.Action.CLEAR_GHOSTS, ""))
                .bounds(right, panel.top(y + 140), 80, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.chieftain.clear.tip")))
                .build(MapButton::new);
        // Clearing needs a stored recording.
        clear.active = ghosts.stored();
        addRenderableWidget(clear);
    }

    private void labelChieftain(GuiGraphics graphics) {
        // Offsets match the buttons in initChieftain: each label sits 5 pixels below its button's
        // top.
        int y = contentTop();

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.sky"),
                8, y + 8, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.weather"),
                8, y + 31, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.time"),
                8, y + 53, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.sky_note"),
                8, y + 72, DIM, false);

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.ghosts"),
                8, y + 90, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.record"),
                8, y + 101, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.chieftain.play"),
                8, y + 123, TEXT, false);

        Ghosts.Info ghosts = menu.ghosts();
        // Shows riders and recorded length when a recording is stored.
        Component stored = ghosts.stored()
                ? Component.translatable("gui.berksheepmod.horn.chieftain.stored",
                        ghosts.riders(), RaceConfig.clock(ghosts.seconds()))
                : Component.translatable("gui.berksheepmod.horn.chieftain.nothing");
        graphics.drawString(font, stored, 8, y + 162,
                ghosts.stored() ? GOOD : DIM, false);
    }

    /**
     * The edit works on the menu's current config, the result is stored locally, then the whole
     * state is sent.
     */
    private void apply(UnaryOperator<RaceConfig> edit) {
        menu.setConfig(edit.apply(menu.config()));
        send();
    }

    /** The line under the player rows that the scoreboard is drawn on. */
    private int scoreLine() {
        // At height 232 with one tab row: 44 + 14 + 8 x 17 + 4 = 198.
        return contentTop() + 14 + playerVisible() * PLAYER_ROW + 4;
    }

    private static Component onOff(boolean on) {
        return Component.translatable(on ? "gui.berksheepmod.on" : "gui.berksheepmod.off");
    }

    private void send() {
        // The config, team mask, sheep values and custom teams all go in each send, whichever one
        // changed.
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetHornState(
                menu.pos(), menu.config(), menu.teamMask(), menu.sheepValues(), menu.customTeams()));
    }

    /* === Drawing === */

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base class draws the background, widgets, slots and labels.
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn last, so the tip covers what is painted onto the panel.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The panel may differ from the container's image area, so it is drawn at its own
        // position.
        MapSkin.panel(graphics, panel.x, panel.y, panel.width, panel.height);
        // The divider sits 4 pixels above where content starts, so it moves down when the tabs
        // wrap.
        MapSkin.rule(graphics, panel.left(8), panel.top(contentTop() - 4), panel.width - 16);

        // Offsets and row counts match the chestLabels calls in renderLabels, so the texture sits
        // under its labels.
        if (tab == TAB_ITEMS) chest(graphics, 66, 2);
        if (tab == TAB_PRIZES) chest(graphics, 84, 1);
        scrollbar(graphics);
    }

    /** The vanilla container texture under a group of the block's slots, {@code rows} rows tall. */
    private void chest(GuiGraphics graphics, int top, int rows) {
        // Container coordinates, not the panel's, because the slots are placed relative to leftPos
        // and topPos.
        int x = leftPos + 62;
        int y = topPos + top;
        MapSkin.tint(graphics);
        // The top slice is 17 pixels of header plus 18 a row: 53 pixels for two rows.  The bottom
        // 96 pixels, from v = 126, go right under it.
        graphics.blit(CHEST, x, y, 0, 0, 176, rows * 18 + 17);
        graphics.blit(CHEST, x, y + rows * 18 + 17, 0, 126, 176, 96);
        MapSkin.untint(graphics);
    }

    /** Shows the list is longer than the panel, and where you are in it. */
    private void scrollbar(GuiGraphics graphics) {
        // No bar is drawn when the list fits.
        int max = maxScroll();
        if (max <= 0) return;

        int top = panel.top(contentTop());
        int bottom = panel.bottom(8);
        int x = panel.right(5);
        MapSkin.scrollTrack(graphics, x, top, bottom);

        // At least long enough to grab.
        int height = Math.max(8, ((bottom - top) / (max + 1)));
        // The thumb is the track split over the scroll positions, at least 8: a 180-pixel track
        // with max 4 gives 36.  Scroll 2 of 4 then puts its top at top + (180 - 36) x 2 / 4 = top
        // + 72.
        int y = top + (bottom - top - height) * scroll / max;
        MapSkin.scrollThumb(graphics, x, y, height);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Chest labels are drawn before the shift below, in the container coordinates the base
        // class sets for renderLabels.
        if (tab == TAB_ITEMS) chestLabels(graphics, 66, 2,
                Component.translatable("gui.berksheepmod.horn.items_hint"));
        if (tab == TAB_PRIZES) {
            labelPrizes(graphics);
            chestLabels(graphics, 84, 1,
                    Component.translatable("gui.berksheepmod.horn.the_pot"));
        }

        // Labels are drawn relative to the container; shift them to the panel.
        graphics.pose().pushPose();
        // The base class translates labels to leftPos and topPos; this moves them on to the
        // panel's corner for the tab labels.
        graphics.pose().translate(panel.x - leftPos, panel.y - topPos, 0);
        panelLabels(graphics);
        // Popped so nothing drawn after labels inherits the shift.
        graphics.pose().popPose();
    }

    private void panelLabels(GuiGraphics graphics) {
        // The screen title sits at the panel's top left, above the tab rows.
        graphics.drawString(font, this.title, 8, 8, TEXT, false);

        switch (tab) {
            case TAB_CONFIG  -> labelConfig(graphics);
            case TAB_TOOLS   -> labelTools(graphics);
            case TAB_TEAMS   -> labelTeams(graphics);
            case TAB_SHEEP   -> labelSheep(graphics);
            case TAB_PLAYERS -> labelPlayers(graphics);
            case TAB_YOURS    -> labelYourTeam(graphics);
            case TAB_PERMS    -> labelPerms(graphics);
            case TAB_BANNERS -> labelBanners(graphics);
            case TAB_BRACKET -> labelBracket(graphics);
            case TAB_CHIEFTAIN -> labelChieftain(graphics);
            default          -> {}
        }
    }

    /** Labels over a vanilla container's slots. */
    private void chestLabels(GuiGraphics graphics, int top, int rows, Component title) {
        // 8 pixels in from the texture's left edge at 62.
        int x = 70;
        graphics.drawString(font, title, x, top + 6, CHEST_TEXT, false);
        // The player inventory title is placed from the menu's own height for this many rows.
        graphics.drawString(font, this.playerInventoryTitle,
                x, top + DragonHornMenu.chestHeight(rows) - 94, CHEST_TEXT, false);
    }

    /** The prize line, and the rule for the pot. */
    private void labelPrizes(GuiGraphics graphics) {
        DragonHornMenu.PrizeInfo prize = menu.prize();
        int left = 62;
        // Green when the prize is awarded and yours to take, the warning colour when awarded to
        // someone else, dim when not yet awarded.
        graphics.drawString(font, BracketBoardScreen.prizeLine(prize), left, 62,
                prize.awarded() ? (prize.yoursToTake() ? GOOD : WARN) : DIM, false);
        graphics.drawString(font,
                Component.translatable(prize.awarded()
                        ? "gui.berksheepmod.prize.rule"
                        : "gui.berksheepmod.prize.stocking"),
                left, 72, DIM, false);
    }

    /* === The bracket === */

    /** The race's name, and its entry into a bracket: setting the name, applying and withdrawing. */
    private void initBracket() {
        // The race name and the bracket entry share one edit permission.
        DragonHornMenu.BracketView bracket = menu.bracket();

        // Only those who may edit the block may change these.
        boolean mine = mayEdit();

        // Boxes start 80 in, after the labels labelBracket draws at 8; Set and Apply are 58 wide
        // at the form's right.
        int inputLeft = panel.left(80);
        int buttonLeft = panel.formRight() - 58;

        raceBox = new EditBox(font, inputLeft, panel.top(contentTop() + 10),
                buttonLeft - 6 - inputLeft, 16,
                Component.translatable("gui.berksheepmod.horn.race_name"));
        raceBox.setMaxLength(24);
        // Typed text wins over the stored name until a tab switch clears it.
        raceBox.setValue(raceText != null ? raceText : bracket.race());
        raceBox.setEditable(mine);
        raceBox.setResponder(text -> raceText = text);
        addRenderableWidget(raceBox);

        // Setting the name is what enables the players tab's controls, as named checks.
        Button name = Button.builder(Component.translatable("gui.berksheepmod.horn.set"),
                        pressed -> order(RaceNetwork.HornOrder.Action.RACE_NAME,
                                raceBox == null ? "" : raceBox.getValue()))
                .bounds(buttonLeft, panel.top(contentTop() + 10), 58, 16)
                .build(MapButton::new);
        name.active = mine;
        addRenderableWidget(name);

        bracketBox = new EditBox(font, inputLeft, panel.top(contentTop() + 104),
                buttonLeft - 6 - inputLeft, 16,
                Component.translatable("gui.berksheepmod.horn.bracket_name"));
        bracketBox.setMaxLength(24);
        // Prefilled with the bracket's name only when the race has entered one; otherwise typed
        // text or empty.
        bracketBox.setValue(bracketText != null ? bracketText
                : bracket.entered() ? bracket.bracket() : "");
        bracketBox.setEditable(mine);
        bracketBox.setResponder(text -> bracketText = text);
        addRenderableWidget(bracketBox);

        Button enter = Button.builder(Component.translatable("gui.berksheepmod.horn.apply"),
                        pressed -> order(RaceNetwork.HornOrder.Action.APPLY,
                                bracketBox == null ? "" : bracketBox.getValue()))
                .bounds(buttonLeft, panel.top(contentTop() + 104), 58, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.apply.tip")))
                .build(MapButton::new);
        enter.active = mine;
        addRenderableWidget(enter);

        // Withdrawing only appears once entered, and spans the whole row under the box.
        if (bracket.entered()) {
            Button out = Button.builder(Component.translatable("gui.berksheepmod.horn.withdraw"),
                            pressed -> order(RaceNetwork.HornOrder.Action.LEAVE_BRACKET, ""))
                    .bounds(inputLeft, panel.top(contentTop() + 126),
                            panel.formRight() - inputLeft, 16)
                    .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.withdraw.tip")))
                    .build(MapButton::new);
            out.active = mine;
            addRenderableWidget(out);
        }
    }

    /**
     * Name-only orders have no target player and keep the screen open.
     */
    private void order(RaceNetwork.HornOrder.Action action, String name) {
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HornOrder(
                menu.pos(), action, RaceNetwork.HornOrder.UNKNOWN, name));
    }

    /**
     * Used by join requests, where the target is the applicant.
     */
    private void order(RaceNetwork.HornOrder.Action action, String name, UUID target) {
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HornOrder(menu.pos(), action, target, name));
    }

    private void labelBracket(GuiGraphics graphics) {
        DragonHornMenu.BracketView bracket = menu.bracket();

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.race_name"),
                8, contentTop() + 14, TEXT, false);

        // Before entry, two hint lines; after, the bracket's name, its jarl, and its approval
        // state.
        if (!bracket.entered()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_bracket"),
                    8, contentTop() + 40, DIM, false);
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_bracket_hint"),
                    8, contentTop() + 52, DIM, false);
        } else {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.in_bracket",
                    bracket.bracket()), 8, contentTop() + 40, TEXT, false);
            graphics.drawString(font, bracket.jarl().isBlank()
                            ? Component.translatable("gui.berksheepmod.board.no_jarl")
                            : Component.translatable("gui.berksheepmod.board.jarl_is", bracket.jarl()),
                    8, contentTop() + 52, DIM, false);
            // Unapproved entries show a waiting line; approved ones show the round and how the
            // draw was made.
            if (!bracket.approved()) {
                graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.awaiting"),
                        8, contentTop() + 64, WARN, false);
            } else {
                graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.round_of",
                                bracket.section(), bracket.sections(), bracket.advancing()),
                        8, contentTop() + 64, GOOD, false);
                graphics.drawString(font, Component.translatable(bracket.random()
                                ? "gui.berksheepmod.board.drawn_random"
                                : "gui.berksheepmod.board.drawn_jarl"),
                        8, contentTop() + 76, DIM, false);
            }
            // Warns a player who is not through to this round, even when the entry is approved.
            if (!bracket.youMayRace()) {
                graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.not_through"),
                        8, contentTop() + 88, WARN, false);
            }
        }
        // Sits 4 pixels below the bracket box's top, in line with it.
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.bracket_name"),
                8, contentTop() + 108, TEXT, false);
    }

    /* === Chieftain === */

    /** Who holds the block, and the people list with their ranks. */
    private void labelPerms(GuiGraphics graphics) {
        DragonHornMenu.Perms perms = menu.perms();

        // Names the chieftain when claimed; otherwise shows the unclaimed heading in the warning
        // colour.
        Component heading = perms.claimed()
                ? Component.translatable("gui.berksheepmod.horn.chieftain_is", perms.chieftainName())
                : Component.translatable("gui.berksheepmod.horn.unclaimed");
        graphics.drawString(font, heading, 8, contentTop(),
                perms.claimed() ? TEXT : WARN, false);
        if (!mayEdit()) {
            // Placed 8 pixels after the heading, however long the name makes it.
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.read_only"),
                    8 + 8 + font.width(heading), contentTop(), DIM, false);
        }

        List<DragonHornMenu.PersonInfo> people = matching();

        if (people.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_matches"),
                    8, contentTop() + PERSON_TOP + 4, DIM, false);
            return;
        }

        // Same row bounds as initPerms, so names and their buttons share rows.
        for (int i = 0; i < Math.min(people.size() - scroll, personVisible()); i++) {
            DragonHornMenu.PersonInfo person = people.get(scroll + i);
            // The 4-pixel drop centres the text on the 15-pixel button row.
            int y = contentTop() + PERSON_TOP + i * PLAYER_ROW + 4;

            boolean chief = perms.isChieftain(person.id());
            // Banned shows in the warning colour, then online players in plain text, offline dim.
            int colour = person.banned() ? WARN : (person.online() ? TEXT : DIM);

            graphics.drawString(font, Component.literal(person.name()), 8, y, colour, false);

            // Chieftain outranks heir, and heir outranks banned; an unranked person gets no rank
            // text.
            String rank = chief ? "gui.berksheepmod.horn.rank.chieftain"
                    : person.heir() ? "gui.berksheepmod.horn.rank.heir"
                    : person.banned() ? "gui.berksheepmod.horn.rank.banned"
                    : null;
            if (rank != null) {
                graphics.drawString(font, Component.translatable(rank), 90, y,
                        person.banned() ? WARN : GOOD, false);
            }
        }
    }

    /* === Your team === */

    private void labelYourTeam(GuiGraphics graphics) {
        DragonHornMenu.TeamView team = menu.yourTeam();

        // Every team's banner, along the bottom of the panel.
        shelf(graphics);

        // What the cloth in hand carries.
        clothLine(graphics);

        // Players without a team still see the banner line and the shelf, matching the banner box
        // and buttons initYourTeam builds for them.
        if (!team.exists()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_team_yet"),
                    8, contentTop(), DIM, false);
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_team_hint"),
                    8, contentTop() + 14, DIM, false);
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.banner"),
                    8, contentTop() + 54, TEXT, false);
            return;
        }

        // The team flag sits at the panel's top right, just above the content.
        graphics.renderItem(yourFlag(team), panel.width - 30, contentTop() - 4);
        // A blank team name falls back to the team's display name.
        Component name = team.name().isBlank() ? team.team().display() : Component.literal(team.name());

        // The leader edits the name and victory in boxes; everyone else reads them here.
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.team_name"),
                8, contentTop() + 14, TEXT, false);
        // The leader has boxes at these spots, so the text is drawn only for everyone else.
        if (!team.youLead()) {
            graphics.drawString(font, teamColoured(name, team.team()), 60,
                    contentTop() + 14, TEXT, false);
            graphics.drawString(font, team.victory().isBlank()
                            ? Component.translatable("gui.berksheepmod.horn.no_victory")
                            : Component.literal(team.victory()),
                    60, contentTop() + 34, DIM, false);
        }
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.victory"),
                8, contentTop() + 34, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.banner"),
                8, contentTop() + 54, TEXT, false);

        graphics.drawString(font,
                Component.translatable("gui.berksheepmod.horn.team_colours", team.team().display()),
                8, contentTop(), DIM, false);

        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.members",
                        team.members().size()), 8, contentTop() + MEMBER_TOP - 12, DIM, false);
        // A team with no entry in the standings shows zero points.
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.team_points",
                        Points.show(menu.standings().getOrDefault(team.team(), 0))),
                150, contentTop() + MEMBER_TOP - 12, DIM, false);

        List<DragonHornMenu.Member> members = team.members();
        // Same bounds as the member buttons, so each name shares its row with them.
        for (int i = 0; i < Math.min(members.size() - scroll, memberVisible()); i++) {
            DragonHornMenu.Member member = members.get(scroll + i);
            int y = contentTop() + MEMBER_TOP + i * PLAYER_ROW;

            graphics.drawString(font, teamColoured(Component.literal(member.name()), team.team()),
                    8, y + 4, TEXT, false);
            if (member.leader()) {
                graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.leader"),
                        100, y + 4, DIM, false);
            }
        }
    }

    /** Every banner's name on one line at the bottom, and how many did not fit. */
    private void shelf(GuiGraphics graphics) {
        List<String> banners = new ArrayList<>();
        menu.banners().forEach(banner -> banners.add(banner.name()));
        // The bottom line of the panel, below the member list.
        int y = panel.height - 18;
        if (banners.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_banners"), 8, y, DIM, false);
            return;
        }
        StringBuilder line = new StringBuilder();
        int shown = 0;
        for (String banner : banners) {
            // Names are added while the joined line stays within the panel width less 60.  With
            // three names where the third would overflow, two are shown and the count reads one
            // more.
            String next = line.isEmpty() ? banner : line + ", " + banner;
            // Stops at the first name that does not fit, even if a later, shorter one would.
            if (font.width(next) > panel.width - 60) break;

            line.setLength(0);
            line.append(next);
            shown++;
        }
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.banners",
                Component.literal(line.toString())), 8, y, DIM, false);
        if (shown < banners.size()) {
            Component more = Component.translatable("gui.berksheepmod.horn.banners_more",
                    banners.size() - shown);
            // Right-aligned at the panel's right margin.
            graphics.drawString(font, more, panel.width - 8 - font.width(more), y, DIM, false);
        }
    }

    /* === Permissions === */

    /** What is typed in the people search. */
    private String search = "";

    /** The people whose names contain the search, or everyone when it is blank. */
    private List<DragonHornMenu.PersonInfo> matching() {
        List<DragonHornMenu.PersonInfo> people = menu.people();
        // A blank search shows everyone.
        if (search.isBlank()) return people;

        String against = search.toLowerCase(Locale.ROOT);
        // Case-insensitive substring match using the root locale, so "ali" matches "Alice".
        people.removeIf(who -> !who.name().toLowerCase(Locale.ROOT).contains(against));
        return people;
    }

    /** The claim button, the search line, and the rank buttons beside each person. */
    private void initPerms() {
        DragonHornMenu.Perms perms = menu.perms();

        if (!perms.claimed()) {
            // The claim button appears only while nobody holds the block.
            addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.horn.claim"),
                            pressed -> send(RaceNetwork.HornOrder.Action.CLAIM,
                                    RaceNetwork.HornOrder.UNKNOWN, ""))
                    .bounds(panel.formRight() - 78, panel.top(contentTop() - 2), 78, 16)
                    .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.claim.tip")))
                    .build(MapButton::new));
        }

        // The search narrows the list; the button beside it bans the name as typed.

        int searchWidth = (panel.formRight() - 128) - 6 - panel.left(8);
        // The box runs from the left margin to 6 pixels before the 128-pixel ban button.
        searchBox = new EditBox(font, panel.left(8), panel.top(contentTop() + 14), searchWidth, 16,
                Component.translatable("gui.berksheepmod.horn.search"));
        searchBox.setMaxLength(SEARCH_LIMIT);
        searchBox.setHint(Component.translatable("gui.berksheepmod.horn.search"));
        // Refills from the search field on each rebuild, so the filter and the box agree.
        searchBox.setValue(search);
        // Every keystroke goes to searched, which filters and rebuilds the list.
        searchBox.setResponder(this::searched);
        addRenderableWidget(searchBox);

        Button byName = Button.builder(Component.translatable("gui.berksheepmod.horn.ban_typed"),
                        pressed -> send(RaceNetwork.HornOrder.Action.BAN,
                                RaceNetwork.HornOrder.UNKNOWN, search))
                .bounds(panel.formRight() - 128, panel.top(contentTop() + 14), 128, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.horn.ban_typed.tip")))
                .build(MapButton::new);
        // Needs edit rights and something typed.
        byName.active = mayEdit() && !search.isBlank();
        addRenderableWidget(byName);

        List<DragonHornMenu.PersonInfo> people = matching();

        for (int i = 0; i < Math.min(people.size() - scroll, personVisible()); i++) {
            DragonHornMenu.PersonInfo person = people.get(scroll + i);
            int y = panel.top(contentTop() + PERSON_TOP + i * PLAYER_ROW);

            // The chieftain's own row gets no buttons.
            if (perms.isChieftain(person.id())) continue;

            // Only the chieftain may name or drop heirs.
            if (perms.youAreChieftain()) {
                boolean heir = person.heir();
                addRenderableWidget(Button.builder(
                                Component.translatable(heir
                                        ? "gui.berksheepmod.horn.unheir" : "gui.berksheepmod.horn.make_heir"),
                                pressed -> rank(person, !heir, false))
                        .bounds(panel.right(154), y, 70, 15).build(MapButton::new));
            }

            // Heirs cannot be banned from here; anyone with edit rights can ban or unban the rest.
            if (mayEdit() && !person.heir()) {
                boolean banned = person.banned();
                addRenderableWidget(Button.builder(
                                Component.translatable(banned
                                        ? "gui.berksheepmod.horn.unban" : "gui.berksheepmod.horn.ban"),
                                pressed -> rank(person, false, !banned))
                        .bounds(panel.right(80), y, 72, 15).build(MapButton::new));
            }
        }
    }

    /** Rebuilds over a new search, keeping the box focused with its cursor at the end. */
    private void searched(String text) {
        // Text equal to the current search does nothing, so a refill of the box cannot start
        // another rebuild.
        if (text.equals(search)) return;

        search = text;
        scroll = 0;
        // The rebuild drops the old box and makes a new one, so focus and the cursor must be
        // restored on the new box.
        rebuildWidgets();

        if (searchBox != null) {
            setFocused(searchBox);
            searchBox.setFocused(true);
            searchBox.moveCursorToEnd(false);
        }
    }

    /**
     * Names or drops an heir, or bans or unbans someone.  A change of heir
     * takes precedence over a change of ban.
     */
    private void rank(DragonHornMenu.PersonInfo person, boolean heir, boolean banned) {
        // An heir change is sent when heir differs from the person's current state; otherwise ban
        // or unban.  Example: rank(person, false, false) on a banned non-heir sends UNBAN.
        RaceNetwork.HornOrder.Action action = heir != person.heir()
                ? (heir ? RaceNetwork.HornOrder.Action.HEIR : RaceNetwork.HornOrder.Action.DEMOTE)
                : (banned ? RaceNetwork.HornOrder.Action.BAN : RaceNetwork.HornOrder.Action.UNBAN);
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HornOrder(
                menu.pos(), action, person.id(), person.name()));

        // Shown locally until the block says otherwise.
        menu.setRank(person.id(), heir, banned);
        // The rebuild redraws the buttons from the rank just set, before any reply arrives.
        rebuildWidgets();
    }

    private void send(RaceNetwork.HornOrder.Action action, UUID target, String name) {
        // The claim and ban-by-name orders go through here.
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HornOrder(menu.pos(), action, target, name));
    }

    /* === Sheep and team labels === */

    private void labelSheep(GuiGraphics graphics) {
        graphics.drawString(font, mayEdit()
                        ? Component.translatable("gui.berksheepmod.horn.sheep_hint")
                        : Component.translatable("gui.berksheepmod.horn.locked"),
                8, contentTop(), mayEdit() ? DIM : WARN, false);

        // Passes the sheep row count so colour rows land where the sheep fields were placed; the
        // vanilla row is drawn separately below.
        drawColourRows(graphics, false, SHEEP_ROWS);

        // The penalty row is the last index, after all sixteen colours.
        int index = SHEEP_ROWS - 1;
        int row = gridRow(index, SHEEP_ROWS);
        if (row >= 0) {
            // The penalty label is in the warning colour so it stands apart from the colour rows.
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.vanilla_sheep"),
                    gridX(gridColumn(index, SHEEP_ROWS)), contentTop() + 12 + row * TEAM_ROW + 4, WARN, false);
        }
    }

    private void labelTeams(GuiGraphics graphics) {
        graphics.drawString(font, mayEdit()
                        ? Component.translatable("gui.berksheepmod.horn.teams_hint")
                        : Component.translatable("gui.berksheepmod.horn.locked"),
                8, contentTop(), mayEdit() ? DIM : WARN, false);

        // The teams grid holds just the colours, so its total is the colour count.
        drawColourRows(graphics, true, DyeColor.values().length);
        labelCustomTeams(graphics);
    }

    private void labelCustomTeams(GuiGraphics graphics) {
        List<TeamPattern> custom = menu.customTeams();
        // Just above the custom team box.
        int top = panel.height - 40;

        // With no custom teams a note is drawn in their place.
        if (custom.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.custom_none"),
                    8, top, DIM, false);
            return;
        }

        // As many names as fit one line, each in its first colour.
        int x = 8;
        // Names go left to right, 8 pixels apart, and drawing stops at the first that would cross
        // the right margin.
        for (TeamPattern pattern : custom) {
            Component label = pattern.display();
            int width = font.width(label);
            if (x + width > panel.width - 16) break;

            graphics.drawString(font, label, x, top,
                    0xFF000000 | pattern.colours().get(0).getTextColor(), false);
            x += width + 8;
        }
    }

    /** Draws the colour rows, shared by the teams and sheep tabs. */
    private void drawColourRows(GuiGraphics graphics, boolean dimUnplayed, int total) {
        DyeColor[] colours = DyeColor.values();
        // Only colours are drawn here, whatever the total; the total just shapes the grid so rows
        // match their controls.
        for (int i = 0; i < colours.length; i++) {
            int row = gridRow(i, total);
            if (row < 0) continue;

            DyeColor colour = colours[i];
            int x = gridX(gridColumn(i, total));
            int y = contentTop() + 12 + row * TEAM_ROW;

            // A 9 x 9 swatch of the dye's text colour, left of the name.
            graphics.fill(x, y + 3, x + 9, y + 12, 0xFF000000 | colour.getTextColor());

            // On the teams tab colours not in play are dimmed; the sheep tab passes false and
            // draws all alike.
            boolean on = DragonHornBlockEntity.isTeam(menu.teamMask(), colour);
            graphics.drawString(font,
                    Component.translatable("color.minecraft." + colour.getName()),
                    x + 14, y + 4, dimUnplayed && !on ? DIM : TEXT, false);
        }
    }

    /** Whether the race has been given a name. */
    private boolean named() {
        // The race name comes from the bracket view; blank counts as unnamed.
        return !menu.bracket().race().isBlank();
    }

    private void labelPlayers(GuiGraphics graphics) {
        List<DragonHornMenu.RacerInfo> roster = menu.players();

        // The race's state, with the time left when it is timed.
        long seconds = menu.secondsLeft();
        // A running race shows its time left, or the untimed notice when the seconds are zero.
        boolean running = menu.raceRunning();

        Component notice;
        int colour;
        if (running) {
            notice = seconds > 0
                    ? Component.translatable("gui.berksheepmod.horn.race_running", RaceConfig.clock((int) seconds))
                    : Component.translatable("gui.berksheepmod.horn.race_running_untimed");
            colour = GOOD;
        } else if (!named()) {
            notice = Component.translatable("gui.berksheepmod.horn.needs_name");
            colour = WARN;
        } else {
            notice = Component.translatable("gui.berksheepmod.horn.players_hint");
            colour = DIM;
        }
        graphics.drawString(font, notice, 8, contentTop(), colour, false);

        // The scoreboard under the rows, each team in its own colours.
        int x = 8;
        for (RaceHud.Score row : menu.scoreboard()) {
            // Scores run left to right, stopping once x is past the width less 60.
            if (x > panel.width - 60) break;

            Component score = Component.translatable("gui.berksheepmod.horn.team_score",
                    row.shortLabel(), Points.show(row.points()));
            // The score line sits under the last player row, at scoreLine.
            graphics.drawString(font, teamColoured(score, row.team()), x, scoreLine(), TEXT, false);
            x += font.width(score) + 10;
        }

        // Same row count as initPlayers, so each name lines up with its buttons.
        int rows = Math.min(roster.size() - scroll, playerVisible());
        for (int i = 0; i < rows; i++) {
            DragonHornMenu.RacerInfo racer = roster.get(scroll + i);
            int y = contentTop() + 14 + i * PLAYER_ROW + 4;

            Component name = teamColoured(Component.literal(racer.name()), racer.team());
            // Outcasts are dimmed; every other role shows in plain text, tinted by team.
            graphics.drawString(font, name, 8, y,
                    racer.role() == Participation.OUTCAST ? DIM : TEXT, false);
        }
    }

    /*
     * === Course tools ===
     *
     * The tools tab shows the tuned channel, the start and finish zones, and the
     * tools on the channel, with nothing to press.
     */
    private void labelTools(GuiGraphics graphics) {
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.channel",
                menu.channel().display()), 8, contentTop(), TEXT, false);

        // An empty channel stops the tab after its channel line.
        if (menu.channel().isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_signal_hint"),
                    8, contentTop() + 14, DIM, false);
            return;
        }

        // Zones and tools are only read; nothing on this tab is pressable.
        zoneLine(graphics, contentTop() + 14, "gui.berksheepmod.horn.start_zone", menu.startZone());
        zoneLine(graphics, contentTop() + 26, "gui.berksheepmod.horn.finish_zone", menu.endZone());

        List<DragonHornMenu.Tool> tools = menu.tools();
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.tool_count",
                tools.size()), 8, contentTop() + 42, DIM, false);

        if (tools.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.no_tools"),
                    8, contentTop() + 56, DIM, false);
            return;
        }

        // Same bounds as maxScroll's tools count, so the last scroll position shows the last tool.
        int rows = Math.min(tools.size() - scroll, toolVisible());
        for (int i = 0; i < rows; i++) {
            DragonHornMenu.Tool tool = tools.get(scroll + i);
            int y = contentTop() + 56 + i * TOOL_ROW;
            graphics.drawString(font, tool.name(), 8, y, TEXT, false);
            // Coordinates are drawn at a fixed column of 150, after the name.
            graphics.drawString(font, Component.literal(
                            tool.pos().getX() + ", " + tool.pos().getY() + ", " + tool.pos().getZ()),
                    150, y, DIM, false);
        }
    }

    private void zoneLine(GuiGraphics graphics, int y, String label, @Nullable DragonHornMenu.ZoneInfo zone) {
        graphics.drawString(font, Component.translatable(label), 8, y, TEXT, false);
        // An unset zone says so instead of showing a size.
        if (zone == null) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.zone_unset"),
                    80, y, DIM, false);
            return;
        }
        // Shows the zone's span on each axis, then its lowest corner.
        graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.zone_size",
                zone.xSpan(), zone.ySpan(), zone.zSpan()), 80, y, TEXT, false);
        graphics.drawString(font, Component.literal(
                        zone.min().getX() + ", " + zone.min().getY() + ", " + zone.min().getZ()),
                150, y, DIM, false);
    }

    /** The label of each config control, in the same grid as the controls. */
    private void labelConfig(GuiGraphics graphics) {
        // The locked notice shares the header strip with copy and paste.
        if (!mayEdit()) {
            graphics.drawString(font, Component.translatable("gui.berksheepmod.horn.locked"),
                    150, contentTop() + 7, WARN, false);
        }

        List<Rule> rules = rules();
        for (int i = 0; i < rules.size(); i++) {
            int row = gridRow(i, rules.size());
            if (row < 0) continue;

            int x = gridX(gridColumn(i, rules.size()));
            // The 9-pixel offset against the controls' 4 centres the text on the 18-pixel control.
            int y = contentTop() + CONFIG_HEADER + 9 + row * CONFIG_ROW;
            graphics.drawString(font, Component.translatable(rules.get(i).key()), x, y, TEXT, false);
        }
    }

    /** One setting: either a choice that cycles on each press, or a typed number. */
    private record Rule(String key, @Nullable Rule.Cycle cycle, @Nullable Rule.Number number) {
        /**
         * The label supplier is read each time the button is built or pressed, so it shows the
         * current setting.
         */
        record Cycle(Supplier<Component> label, Runnable click) {}
        /**
         * Bounds for the field, a reader for the value shown at build time, and a setter run on
         * each change.
         */
        record Number(RaceConfig.Bounds bounds, IntSupplier now, IntConsumer set) {}

        static Rule cycled(String key, Supplier<Component> label, Runnable click) {
            // Both factories set exactly one of cycle and number, which initConfig relies on when
            // it checks for a number first.
            return new Rule(key, new Cycle(label, click), null);
        }

        static Rule typed(String key, RaceConfig.Bounds bounds, IntSupplier now, IntConsumer set) {
            return new Rule(key, null, new Number(bounds, now, set));
        }
    }
}
