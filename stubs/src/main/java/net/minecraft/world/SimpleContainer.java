// Stand-in for Minecraft's SimpleContainer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final List<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = new ArrayList<>(java.util.Collections.nCopies(size, ItemStack.EMPTY));
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.items = new ArrayList<>(java.util.Arrays.asList(stacks));
    }

    public void addListener(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = stack.split(amount);
        // An emptied slot is reset to ItemStack.EMPTY here, while the game leaves the now-empty
        // stack in the slot.
        if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
        return out;
    }

    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack in = items.get(i);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, rest)) {
                int move = Math.min(rest.getCount(), getMaxStackSize(in) - in.getCount());
                if (move > 0) { in.grow(move); rest.shrink(move); }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, rest.copyAndClear());
        }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) ItemStack.parse(registries, list.getCompound(i)).ifPresent(this::addItem);
    }

    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) if (!stack.isEmpty()) list.add(stack.save(registries));
        return list;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override public int getContainerSize() { return size; }

    @Override public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override public void setChanged() {
        // Iterates over a copy of the listener list, unlike the game, which walks the live list.
        if (listeners != null) for (ContainerListener l : new ArrayList<>(listeners)) l.containerChanged(this);
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

}
