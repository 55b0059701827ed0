package net.lorrotix.berksheeplesson.paint;

import java.util.List;

import net.lorrotix.berksheeplesson.Item.PaintBrushItem;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.race.menu.ModMenus;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The painter's bench menu: <b>one brush slot</b> and rows of enchantment controls that set
 * levels directly on the brush. Levels past a row's maximum do nothing.
 */
public class PaintersBenchMenu extends AbstractContainerMenu {
    /** The enchantment rows, in button order. */
    public static final List<BrushEnchantments.Key> ROWS = List.of(BrushEnchantments.BRUSH_SIZE,
            BrushEnchantments.SOFTNESS, BrushEnchantments.SHADING, BrushEnchantments.TINTING,
            BrushEnchantments.GRADIENT, BrushEnchantments.SMOOTHING, BrushEnchantments.TRANSLUCENCY,
            BrushEnchantments.BUCKET, BrushEnchantments.EDGING);

    /** Menu size. */
    public static final int WIDTH = 232, HEIGHT = 258;
    /** The brush slot position. */
    public static final int BRUSH_X = 8, BRUSH_Y = 22;
    /** Top of the first row and the row height. */
    public static final int ROWS_TOP = 20, ROW_HEIGHT = 14;
    /** Inventory grid and hotbar position. */
    public static final int PACK_X = 36, PACK_Y = 176, BELT_Y = 234;

    /**
     * Single slot. Its setChanged tells the menu whenever the brush changes.
     */
    private final Container brush = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this); //let the menu react to brush swaps
        }
    };
    private final ContainerLevelAccess access;

    /** Client-side constructor. */
    public PaintersBenchMenu(int containerId, Inventory inventory, FriendlyByteBuf extra) {
        // The extra data is unused. With NULL access, the sound and the brush hand-back in
        // execute() do nothing on the client.
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public PaintersBenchMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.PAINTERS_BENCH.get(), containerId);
        this.access = access;
        // Slot 0 is the brush. Slots 1-27 are the main inventory and 28-36 the hotbar, which
        // quickMoveStack relies on.
        this.addSlot(new Slot(this.brush, 0, BRUSH_X, BRUSH_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof PaintBrushItem;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        //main grid, then the hotbar belt
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Player inventory indices 9-35 are the main grid. For example, row 1, column 0 is
                // index 18.
                this.addSlot(new Slot(inventory, c + r * 9 + 9, PACK_X + c * 18, PACK_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            this.addSlot(new Slot(inventory, c, PACK_X + c * 18, BELT_Y));
        }
    }

    /** The item in the brush slot. */
    public ItemStack brush() {
        return this.slots.get(0).getItem();
    }

    /**
     * Button ids encode {@code row * 8 + level}: the level ({@code 0..7}) is set on the slotted
     * brush for that row's enchantment (0 removes it); levels above the enchantment's maximum
     * are refused.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // For example, id 19 is row 2 (SHADING) at level 3. Valid ids run up to 9 * 8 - 1 = 71.
        int row = id / 8;
        int level = id % 8;
        ItemStack brush = this.brush();
        // The brush slot must hold a paint brush, or nothing changes.
        if (row < 0 || row >= ROWS.size() || !(brush.getItem() instanceof PaintBrushItem)) {
            return false;
        }
        var holder = BrushEnchantments.holder(player.level(), ROWS.get(row).get());
        // Null when the enchantment is not in the level's registry.
        if (holder == null || level > holder.value().getMaxLevel()) {
            return false;
        }
        //incompatible enchantments are removed before the chosen one is set
        var enchantments = new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(
                brush.getOrDefault(DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY));
        if (level == 0) {
            // Level 0 removes only this row's enchantment.
            enchantments.removeIf(present -> present.is(holder));
        } else {
            // Conflicting enchantments are dropped instead of refusing the new one.
            enchantments.removeIf(present -> !present.is(holder)
                    && !net.minecraft.world.item.enchantment.Enchantment.areCompatible(present, holder));
            enchantments.set(holder, level);
        }
        brush.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        // This goes through the container's setChanged, which calls slotsChanged. broadcastChanges
        // then sends the new stack.
        this.slots.get(0).setChanged();
        this.broadcastChanges();
        // Only plays on the server, where the access has a real position.
        this.access.execute((level2, pos) -> level2.playSound(null, pos, net.minecraft.sounds.SoundEvents.VILLAGER_WORK_CARTOGRAPHER,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.2f));
        return true;
    }

    public static int levelOn(ItemStack brush, net.minecraft.resources.ResourceKey<Enchantment> enchantment) {
        return BrushEnchantments.level(brush, enchantment);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // clearContainer puts the brush back in the inventory or drops it. Going through access
        // makes this a no-op on the client.
        this.access.execute((level, pos) -> this.clearContainer(player, this.brush)); //hand the brush back
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the bench block is gone or the player is out of range.
        return stillValid(this.access, player, ModBlocks.PAINTERS_BENCH.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack in = slot.getItem();
        ItemStack copy = in.copy();
        if (index == 0) { //brush slot -> inventory
            // The true flag fills from the end, so the hotbar is tried before the main grid.
            if (!this.moveItemStackTo(in, 1, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            //a shift-clicked brush seats when the slot is free
            if (in.getItem() instanceof PaintBrushItem && !this.slots.get(0).hasItem()) {
                // split(1) seats a single brush and leaves any rest of the stack in place.
                this.slots.get(0).set(in.split(1));
            } else {
                // Returning EMPTY ends the shift-click loop.
                return ItemStack.EMPTY; //only brushes move in; everything else stays put
            }
        }
        if (in.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty return makes the shift-click loop try this slot again.
        return copy;
    }
}
