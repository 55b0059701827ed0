// Stand-in for Minecraft's DispenserBlockEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(9, ItemStack.EMPTY);

    protected DispenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public DispenserBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.DISPENSER, pos, state); }

    @Override public int getContainerSize() { return 9; }
    /** A random non-empty slot, or -1 when all are empty. */
    public int getRandomSlot(RandomSource random) {
        int found = -1, seen = 1;
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty() && random.nextInt(seen++) == 0) found = i;
        return found;
    }
    @Override protected Component getDefaultName() { return Component.translatable("container.dispenser"); }
    @Override protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // Throws here, unlike Minecraft, which returns a dispenser menu over this container.
        throw new UnsupportedOperationException("The stand-in has no dispenser menu; subclasses open their own.");
    }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        // Always reads the slots, unlike Minecraft, which skips them when a loot table tag is
        // present.
        ContainerHelper.loadAllItems(tag, items, registries);
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Always writes the slots, unlike Minecraft, which writes only the loot table when one is
        // set.
        ContainerHelper.saveAllItems(tag, items, registries);
    }
}
