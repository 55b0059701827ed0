package net.lorrotix.berksheeplesson.paint.mix;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.race.menu.ModMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Slot order is inputs 0 to 2, the book at 3, the output at 4, then 27 pack and 9 belt slots.
 * book(), the output index in quickMoveStack and packStart all rely on it.
 */
public class ColourMixingMenu extends AbstractContainerMenu {
    /** Number of paint input slots. */
    public static final int INPUTS = 3;
    /** Most parts a single input may give to the mix. */
    public static final int MOST_PARTS = 4;

    /** Button id that writes the mix into the swatch book. */
    public static final int SAVE = 6;

    // --- layout ------------------------------------------------------------

    public static final int WIDTH = 176;
    public static final int HEIGHT = 182;

    public static final int INPUT_X = 12;
    public static final int INPUT_Y = 20;
    public static final int INPUT_STEP = 22;

    public static final int OUTPUT_X = 148;
    public static final int OUTPUT_Y = 42;

    public static final int BOOK_X = 110;
    public static final int BOOK_Y = 66;

    public static final int PACK_X = 8;
    public static final int PACK_Y = 100;
    public static final int BELT_Y = 158;

    /** Refreshes the output whenever an input changes. */
    private final Container inputs = new SimpleContainer(INPUTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            ColourMixingMenu.this.slotsChanged(this);
        }
    };

    private final Container book = new SimpleContainer(1);
    private final Container output = new SimpleContainer(1);

    /**
     * Part counts per input. addDataSlots syncs them to the client, and only clickMenuButton
     * changes them.
     */
    private final ContainerData parts;
    private final ContainerLevelAccess access;

    public ColourMixingMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Client-side constructor. With ContainerLevelAccess.NULL, execute does nothing here, so
        // sounds and item returns happen only on the server.
        this(containerId, inventory, ContainerLevelAccess.NULL, new SimpleContainerData(INPUTS));
    }

    public ColourMixingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        this(containerId, inventory, access, new SimpleContainerData(INPUTS));
    }

    private ColourMixingMenu(int containerId, Inventory inventory, ContainerLevelAccess access, ContainerData parts) {
        super(ModMenus.COLOUR_MIXING_TABLE.get(), containerId);
        this.access = access;
        this.parts = parts;
        this.addDataSlots(parts);

        for (int i = 0; i < INPUTS; i++) {
            int pot = i;
            addSlot(new Slot(inputs, pot, INPUT_X, INPUT_Y + pot * INPUT_STEP) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return isPaint(stack);
                }
            });
        }

        addSlot(new Slot(book, 0, BOOK_X, BOOK_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SwatchBookItem;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        addSlot(new Slot(output, 0, OUTPUT_X, OUTPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public ItemStack remove(int amount) {
                // The output is always taken whole, since useUp spends the inputs for the whole
                // stack.
                return super.remove(getItem().getCount());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                useUp();
                access.execute((level, pos) -> level.playSound(null, pos,
                        SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.6F, 1.4F));
                super.onTake(player, stack);
                // useUp already refreshed through the inputs. This refresh runs after the take so
                // the slot shows what the remaining inputs make.
                refresh();
            }
        });

        // player inventory and hotbar
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the pack and 0 to 8 the belt.
                addSlot(new Slot(inventory, col + row * 9 + 9, PACK_X + col * 18, PACK_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, PACK_X + col * 18, BELT_Y));
        }

        refresh();
    }

    /** Paint items that can go into an input slot, the swatch book excepted. */
    public static boolean isPaint(ItemStack stack) {
        return DragonPaints.paints(stack) && !(stack.getItem() instanceof SwatchBookItem);
    }

    public int parts(int input) {
        return parts.get(input);
    }

    public ItemStack input(int input) {
        return slots.get(input).getItem();
    }

    public ItemStack book() {
        return slots.get(INPUTS).getItem();
    }

    /**
     * The colour the inputs would make right now, weighted by their parts, or {@code -1}
     * when no input has parts or an input with parts holds no paint or too few items.
     */
    public int mix() {
        int[] colours = new int[INPUTS];
        int[] shares = new int[INPUTS];
        int total = 0;
        for (int i = 0; i < INPUTS; i++) {
            ItemStack stack = input(i);
            int part = parts(i);
            if (part <= 0) {
                continue;
            }
            // One input that cannot give its parts blocks the whole mix rather than leaving itself
            // out.
            if (!isPaint(stack) || stack.getCount() < part) {
                // No paint, or fewer items than parts asked for.
                return -1;
            }
            // Only the RGB part of the solid colour takes part in the mix.
            colours[i] = DragonPaints.solidOf(stack) & 0xFFFFFF;
            shares[i] = part;
            total += part;
        }
        // PaintMixing.mix gives 0, which is black, when no part is positive, so the no-parts case
        // must be caught here as -1.
        return total == 0 ? -1 : PaintMixing.mix(colours, shares);
    }

    /** Sum of the parts: the size of the output stack, up to 12. */
    private int totalParts() {
        int total = 0;
        for (int i = 0; i < INPUTS; i++) {
            total += Math.max(0, parts(i));
        }
        return total;
    }

    private void refresh() {
        int colour = mix();
        // The output is a preview of the mix. Parts 2, 1 and 0 give a stack of 3.
        output.setItem(0, colour < 0
                ? ItemStack.EMPTY
                : MixedPaintItem.of(ModItems.MIXED_PAINT.get(), colour, totalParts()));
        broadcastChanges();
    }

    /** Removes from each input as many items as it has parts. */
    private void useUp() {
        for (int i = 0; i < INPUTS; i++) {
            int part = parts(i);
            if (part > 0) {
                inputs.removeItem(i, part);
            }
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputs) {
            refresh();
        }
    }

    /**
     * {@link #SAVE} writes the mix into the swatch book. Otherwise {@code id / 2} is the
     * input, and an odd id adds a part while an even one takes one away.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == SAVE) {
            int colour = mix();
            ItemStack book = book();
            if (colour < 0 || !(book.getItem() instanceof SwatchBookItem)) {
                return false;
            }
            // Inputs are used up only after the book has taken the colour; on refusal nothing is
            // spent.
            if (!SwatchBookItem.add(book, colour, "")) {
                return false;
            }
            useUp();
            slots.get(INPUTS).setChanged();
            access.execute((level, pos) -> level.playSound(null, pos,
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8F, 1.2F));
            refresh();
            return true;
        }

        // SAVE is handled first. Otherwise id 3 adds a part to input 1 and id 4 takes one from
        // input 2.
        int pot = id / 2;
        if (pot < 0 || pot >= INPUTS) {
            return false;
        }
        int part = parts(pot) + (id % 2 == 1 ? 1 : -1);
        // Parts stay within 0 to MOST_PARTS. A change past either end is refused and leaves the
        // parts as they were.
        if (part < 0 || part > MOST_PARTS) {
            return false;
        }
        parts.set(pot, part);
        refresh();
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The output is not returned, since it is only a preview made from the inputs, which go
        // back with the book.
        access.execute((level, pos) -> {
            clearContainer(player, inputs);
            clearContainer(player, book);
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.COLOUR_MIXING_TABLE.get());
    }

    /**
     * Shift-click: the output and the table's own slots go to the player inventory,
     * swatch books to the book slot and paint to the inputs.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // The pack starts after the three inputs, the book and the output.
        int packStart = INPUTS + 2;

        if (index == INPUTS + 1) {
            // Taking the output uses up the inputs.
            if (!moveItemStackTo(stack, packStart, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
            // The output is taken whole: what the pack has no room for drops at the player, as a
            // crafting result does. The slot is not cleared here; the refresh in onTake replaces it.
            if (!stack.isEmpty()) player.drop(stack.copy(), false);
            slot.onTake(player, original);
            return original;
        }

        if (index < packStart) {
            if (!moveItemStackTo(stack, packStart, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof SwatchBookItem) {
            if (!moveItemStackTo(stack, INPUTS, INPUTS + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (isPaint(stack)) {
            if (!moveItemStackTo(stack, 0, INPUTS, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
