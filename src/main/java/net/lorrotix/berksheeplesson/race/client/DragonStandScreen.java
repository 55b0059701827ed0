/*
 * Shows a stand menu's channel, zone and number, and lets the player change the number. Every
 * change goes through set or apply, which clamp it to 0..999, write it into the menu at once and
 * send a SetStandNumber packet only when the value actually differs. init first stretches the
 * panel to the screen, then places each widget from rows measured up from the panel's bottom edge.
 * While the number box has focus it takes keyboard input, except Escape.
 */
package net.lorrotix.berksheeplesson.race.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.RacerStableBlock;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The dragon stand's screen: shows the stand's channel and zone, and sets its number by typing,
 * by +/-1 and +/-10, automatically, or clears it.
 */
public class DragonStandScreen extends AbstractContainerScreen<DragonStandMenu> {

    /**
     * ARGB colours: TEXT for normal labels, DIM for hints and unset values, WARN for the clash
     * line.
     */
    private static final int TEXT = 0xFF3A2412;
    private static final int DIM = 0xFF7A6142;
    private static final int WARN = 0xFF8C3218;

    /** Top of the content, below the title rule. */
    private static final int CONTENT_TOP = 26;

    /**
     * Minimum panel size; init grows it to the screen but never below this.
     */
    private static final int BASE_WIDTH = 220;
    private static final int BASE_HEIGHT = 140;

    /** How far the bottom rows sit above the panel's bottom edge. */
    private static final int NUMBER_ROW_UP = 44;

    /**
     * With the base height of 140, the number row sits at 96 and the clear row at 120, 24 pixels
     * lower.
     */
    private static final int CLEAR_ROW_UP = 20;

    /** Width of a +/- step button. */
    private static final int STEP_WIDTH = 30;

    /**
     * The box spans mid ± 32, leaving a 4-pixel gap to the inner step buttons, which start 36 from
     * mid.
     */
    private static final int BOX_WIDTH = 64;

    /**
     * Zero counts as no number: bigNumber shows it as unnumbered, and the clear button sets it.
     */
    private static final RaceConfig.Bounds NUMBER = new RaceConfig.Bounds(0, 999);

    /** The number box, kept so buttons can update what it shows. */
    @Nullable
    private NumberField numberBox;

    public DragonStandScreen(DragonStandMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        this.imageWidth = BASE_WIDTH;
        this.imageHeight = BASE_HEIGHT;
    }

    /**
     * Measured from the bottom so the row follows the panel when init enlarges it.
     */
    private int numberRow() {
        return imageHeight - NUMBER_ROW_UP;
    }

    private int clearRow() {
        return imageHeight - CLEAR_ROW_UP;
    }

    @Override
    protected void init() {
        // The panel fills the screen, never smaller than the base size.
        this.imageWidth = Math.max(BASE_WIDTH, this.width);
        // Sizes must be set before super.init, which centres the panel and computes leftPos and
        // topPos from them; every widget position below depends on those.
        this.imageHeight = Math.max(BASE_HEIGHT, this.height);

        super.init();

        step(-10);
        step(-1);
        step(1);
        step(10);

        // The number box, centred between the step buttons.
        int mid = this.imageWidth / 2;
        // Typed values call apply directly, so the box keeps what the player typed, while the
        // buttons call set and rewrite the box.
        this.numberBox = new NumberField(this.font, this.leftPos + mid - BOX_WIDTH / 2, this.topPos + numberRow(), BOX_WIDTH, 18,
                Component.translatable("gui.berksheepmod.stand.number"), NUMBER, menu.number(), true, this::apply);
        this.addRenderableWidget(this.numberBox);

        // The bottom strip: auto and clear side by side.
        int width = Math.min(this.imageWidth - 16, 340);
        // The two buttons split the strip around a 6-pixel gap; for a 400-wide panel the strip is
        // capped at 340, so each button is 167 wide.
        int headerWidth = (width - 6) / 2;

        // Auto takes whatever number the menu reports as smallest free.
        Button auto = Button.builder(Component.translatable("gui.berksheepmod.stand.auto"),
                        pressed -> set(this.menu.smallestFree()))
                .bounds(this.leftPos + 8, this.topPos + this.clearRow(), headerWidth, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.stand.auto.tip")))
                .build(MapButton::new);
        this.addRenderableWidget(auto);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.berksheepmod.stand.clear"), pressed -> set(0))
                .bounds(this.leftPos + 8 + headerWidth + 6, this.topPos + this.clearRow(), headerWidth, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.berksheepmod.stand.clear.tip")))
                .build(MapButton::new));
    }

    /** One of the four nudge buttons, placed either side of the number box. */
    private void step(int by) {
        int mid = this.imageWidth / 2;
        // At width 220, mid is 110: -10 sits at 8, -1 at 44, +1 at 146 and +10 at 182, each 30
        // wide.
        int inner = 36;
        int outer = inner + STEP_WIDTH + 6;
        int left;
        switch (by) {
            case -10:
                left = mid - outer - STEP_WIDTH;
                break;
            case -1:
                left = mid - inner - STEP_WIDTH;
                break;
            case 1:
                left = mid + inner;
                break;
            // Covers +10, and any other value passed in.
            default:
                left = mid + outer;
                break;
        }

        // The lambda reads the menu's number at press time, so repeated presses add up.
        this.addRenderableWidget(Button.builder(Component.literal(by > 0 ? "+" + by : Integer.toString(by)),
                        pressed -> set(this.menu.number() + by))
                .bounds(this.leftPos + left, this.topPos + this.numberRow(), STEP_WIDTH, 18)
                .build(MapButton::new));
    }

    /** A new number from a button: applied, and shown in the box. */
    private void set(int number) {
        // Applied before the box is updated; the box shows the clamped value, so pressing +10 at
        // 995 shows 999.
        this.apply(number);

        if (this.numberBox != null) {
            this.numberBox.show(NUMBER.clamp(number));
        }
    }

    private void apply(int number) {
        int clamped = NUMBER.clamp(number);

        // An unchanged value sends nothing, so pressing -1 at 0 is silent.
        if (clamped == this.menu.number()) {
            return;
        }

        // The menu is updated locally first, so the screen shows the new number before the server
        // replies.
        this.menu.setNumber(clamped);
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetStandNumber(this.menu.pos(), clamped));
    }

    /** While the number box has focus, every key but Escape goes to it. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // 256 is the GLFW code for Escape, which still reaches the screen and closes it.
        if (this.numberBox != null && this.numberBox.isFocused() && key != 256) {
            // Keeps typed keys from reaching the screen.
            return this.numberBox.keyPressed(key, scan, modifiers) || this.numberBox.canConsumeInput();
        }

        // Returning true even for keys the box ignores keeps them from acting as screen shortcuts,
        // such as the inventory key closing it.
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after the widgets so they sit on top.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        MapSkin.panel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // The rule sits 6 pixels above the content, at y 20.
        MapSkin.rule(graphics, this.leftPos + 8, this.topPos + CONTENT_TOP - 6, this.imageWidth - 16);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left corner.
        graphics.drawString(this.font, this.title, 8, 8, TEXT, false);

        graphics.drawString(this.font, Component.translatable("gui.berksheepmod.horn.channel", this.menu.channel().display()), 8, 26, TEXT, false);

        // Shown only while no channel is set.
        if (this.menu.channel().isEmpty()) {
            graphics.drawString(this.font, Component.translatable("gui.berksheepmod.stand.no_signal_hint"), 8, 38, DIM, false);
        }

        this.zoneLine(graphics, 52);

        // Drawn at double size.
        this.bigNumber(graphics, 68);
        // Drawn 12 pixels above the number row, just over the buttons.
        if (this.menu.clashes()) {
            graphics.drawString(this.font, Component.translatable("gui.berksheepmod.stand.clash"), 8, this.numberRow() - 12, WARN, false);
        }
    }

    private void zoneLine(GuiGraphics graphics, int y) {
        // Stays false with no level, so the slot text is shown.
        boolean stable = false;
        if (this.minecraft != null && this.minecraft.level != null) {
            // A stand on a RacerStableBlock is labelled as a stall instead of by its slot.
            stable = this.minecraft.level.getBlockState(this.menu.pos()).getBlock() instanceof RacerStableBlock;
        }

        Component slot = stable ? Component.translatable("gui.berksheepmod.zone.stall") : this.menu.slot().display();
        graphics.drawString(this.font, slot, 8, y, TEXT, false);

        DragonHornMenu.ZoneInfo zone = this.menu.zone();
        // No zone yet: a dimmed unset note is shown in place of its size.
        if (zone == null) {
            graphics.drawString(this.font, Component.translatable("gui.berksheepmod.stand.zone_unset"), 56, y, DIM, false);
        } else {
            graphics.drawString(this.font, Component.translatable("gui.berksheepmod.horn.zone_size", zone.xSpan(), zone.ySpan(), zone.zSpan()), 56, y, TEXT, false);

            // A shaped zone shows its piece count, a box its minimum corner.
            Component footprint = zone.shaped()
                    ? Component.translatable("gui.berksheepmod.zone.pieces", zone.pieces())
                    : Component.literal(zone.min().getX() + ", " + zone.min().getY() + ", " + zone.min().getZ());

            graphics.drawString(this.font, footprint, 116, y, DIM, false);
        }
    }

    private void bigNumber(GuiGraphics graphics, int y) {
        Component shown = this.menu.number() == 0 ? Component.translatable("gui.berksheepmod.stand.unnumbered")
                : Component.literal(Integer.toString(this.menu.number()));

        // Zero is dimmed along with its unnumbered text.
        int colour = this.menu.number() == 0 ? DIM : TEXT;

        graphics.pose().pushPose();
        // The text is moved to the panel's centre and then scaled, so an x of minus half the text
        // width, in scaled units, centres it at double size.
        graphics.pose().translate(this.imageWidth / 2.0f, y, 0);
        graphics.pose().scale(2.0f, 2.0f, 1.0f);
        graphics.drawString(this.font, shown, -this.font.width(shown) / 2, 0, colour, false);
        graphics.pose().popPose();
    }
}
