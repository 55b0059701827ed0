package net.lorrotix.berksheeplesson.Item;

import net.lorrotix.berksheeplesson.entity.PaintScheme;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.race.menu.ModMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The palette knife's GUI: a colour choice for each wool area the knife
 * will paint.
 *
 * <p>Server-authoritative: the click handler re-checks the held knife and
 * writes the scheme back into the stack.
 */
public class PaletteKnifeMenu extends AbstractContainerMenu {
    /**
     * Ids reserved per area. Every choice plus two must fall within 0 to STRIDE - 1, or its id
     * decodes into the next area.
     */
    private static final int STRIDE = 20;

    static {
        /// One button id per (area, choice). If the ids ever outgrow the
        /// signed byte a vanilla clickMenuButton packet carries, the top of
        /// the range goes negative. Fail early instead.
        WoolArea last = WoolArea.values()[WoolArea.values().length - 1];
        // Takes the last entry of CHOICES as the highest choice, so that entry must be the
        // largest.
        int lastChoice = PaintScheme.CHOICES.get(PaintScheme.CHOICES.size() - 1);
        int highestButtonId = buttonFor(last, lastChoice);
        if (highestButtonId > Byte.MAX_VALUE) {
            throw new IllegalStateException("palette knife button ids reach " + highestButtonId
                + ", past the signed byte the vanilla packet carries -- shrink STRIDE");
        }
    }

    private final InteractionHand hand;
    /**
     * Not final: choose updates it on the client and clickMenuButton on the server.
     */
    private PaintScheme scheme;

    /** Server side. */
    public PaletteKnifeMenu(int id, Inventory inventory, InteractionHand hand, PaintScheme scheme) {
        super(ModMenus.PALETTE_KNIFE.get(), id);
        this.hand = hand;
        this.scheme = scheme;
    }

    /** Client side: rebuilt from what the server wrote. */
    public PaletteKnifeMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        super(ModMenus.PALETTE_KNIFE.get(), id);
        // Reads in the order PaletteKnifeItem.open writes: hand first, then scheme.
        this.hand = buffer.readEnum(InteractionHand.class);
        this.scheme = PaintScheme.decode(buffer);
    }

    public PaintScheme scheme() { return scheme; }

    /**
     * One button per (area, choice), STRIDE ids per area. Choices are offset
     * by two so negative choices still map to non-negative ids.
     */
    public static int buttonFor(WoolArea area, int choice) {
        // Example: with STRIDE 20, area ordinal 1 and choice 3 give id 25. Decoding 25 gives area
        // 25 / 20 = 1 and choice 25 % 20 - 2 = 3.
        return 2 + area.ordinal() * STRIDE + choice;
    }

    /** Reflect what the screen has set, before the server confirms it. */
    public void choose(WoolArea area, int choice) {
        // A client-side preview only. The server rebuilds the scheme from the held stack.
        scheme = scheme.with(area, choice);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Java division truncates toward zero. An id from -1 to -19 therefore passes as area 0
        // with a choice below -2, and only legal() turns it away.
        int areaIndex = id / STRIDE;
        if (areaIndex < 0 || areaIndex >= WoolArea.values().length) return false;
        WoolArea area = WoolArea.values()[areaIndex];
        int choice = (id % STRIDE) - 2;
        if (!PaintScheme.legal(area, choice)) return false;

        // The knife may have left the hand since the menu opened.
        ItemStack held = player.getItemInHand(hand);
        if (!(held.getItem() instanceof PaletteKnifeItem)) return false;

        // Built from the stack, not from this menu's field, so a client preview never becomes the
        // saved scheme.
        scheme = PaintScheme.of(held).with(area, choice);
        scheme.save(held);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes as soon as the knife leaves the hand it was opened with.
        return player.getItemInHand(hand).getItem() instanceof PaletteKnifeItem;
    }

    // No slots; the screen is only buttons.
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
